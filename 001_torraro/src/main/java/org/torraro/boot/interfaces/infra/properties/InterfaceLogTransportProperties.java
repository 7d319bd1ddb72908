/*
 * Binds the call-log transport settings under "torraro.interface.log". The constructor picks a
 * default transport mode by probing the class path for one handler class: DIRECT when the lookup
 * reports it present, FEIGN otherwise. Spring binds configured values through the setters after
 * construction, so an explicit torraro.interface.log.transport-mode setting replaces the probed
 * default. The event code has no default, and the fallback flag starts at true.
 */
package org.torraro.boot.interfaces.infra.properties;

import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.infra.utils.ClassLoaderUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ClassUtils;

/**
 * 接口日志传输配置
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InterfaceLogTransportProperties.PREFIX)
public class InterfaceLogTransportProperties {

    /**
     * 配置key前缀
     */
    public static final String PREFIX = "torraro.interface.log";
    /**
     * 接口调用日志代码句柄——用于直接加载路径探测判断
     */
    private static final String TRANSPORT_LOG_DIRECT_HANDLE_PATH =
            "org.torraro.interfaces.infra.log.TransportLogDirectHandle";
    /**
     * 调用日志传输模式
     */
    private LogTransportMode transportMode;

    /**
     * Stays null unless configured.
     */
    private String transportEventCode;

    /**
     * 是否启用降级策略
     */
    private boolean feignFallbackEnabled = true;

    public InterfaceLogTransportProperties() {
        // The default class loader is passed so the lookup sees the same classes as the running
        // application. The result fixes only the starting value of transportMode.
        if (ClassLoaderUtils.isPresent(TRANSPORT_LOG_DIRECT_HANDLE_PATH, ClassUtils.getDefaultClassLoader())) {
            this.transportMode = LogTransportMode.DIRECT;
        } else {
            this.transportMode = LogTransportMode.FEIGN;
        }
    }

    public LogTransportMode getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(LogTransportMode transportMode) {
        this.transportMode = transportMode;
    }

    public String getTransportEventCode() {
        return transportEventCode;
    }

    public void setTransportEventCode(String transportEventCode) {
        this.transportEventCode = transportEventCode;
    }

    public boolean isFeignFallbackEnabled() {
        return feignFallbackEnabled;
    }

    public void setFeignFallbackEnabled(boolean feignFallbackEnabled) {
        this.feignFallbackEnabled = feignFallbackEnabled;
    }
}
