/*
 * Binds torraro.interface.invoke.statistics.enabled, default false, into a refresh-scoped bean, so
 * a configuration refresh can switch the saving of invoke statistics on or off.
 */
package org.torraro.integration.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 接口调用统计的配置项
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InvokeStatisticsProperties.PREFIX)
public class InvokeStatisticsProperties {

    public static final String PREFIX = "torraro.interface.invoke.statistics";

    /**
     * 是否保存调用统计, 默认不保存
     */
    private Boolean enabled = false;

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * A null given here is stored as it is, and getEnabled then returns null.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
