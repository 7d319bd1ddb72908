/*
 * Collects each Spring bean that implements TransportLogHandle as the context initializes it and
 * keys it by its LogTransportMode string. getTransportLogHandle then returns the handler whose
 * mode matches the configured transport mode. The registry is a static map filled during bean
 * post-processing, so a lookup made before the handlers are initialized finds nothing.
 */
package org.torraro.boot.interfaces.infra.log;

import java.util.HashMap;
import java.util.Map;

import org.torraro.boot.interfaces.infra.properties.InterfaceLogTransportProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Trace log 传输容器类
 */
@Component
public class TransportLogContainer implements BeanPostProcessor {

    /**
     * The map is static, so every instance of this class shares it; a second handler that reports
     * the same mode string replaces the first.
     */
    private static final Map<String, TransportLogHandle> TRACE_LOG_HANDLE_MAP = new HashMap<>();

    @Autowired
    private InterfaceLogTransportProperties interfaceLogTransportProperties;

    @Override
    public Object postProcessAfterInitialization(@Nullable Object bean, @Nullable String beanName) throws BeansException {
        // Every bean passes through here, but only handlers are recorded. Each bean is returned
        // unchanged so post-processing continues as usual.
        if (bean instanceof TransportLogHandle) {
            String transportMode = ((TransportLogHandle) bean).transportMode().getTransportMode();
            TRACE_LOG_HANDLE_MAP.put(transportMode, ((TransportLogHandle) bean));
        }
        return bean;
    }

    /**
     * 获取解析处理器
     *
     * @return 具体解析处理器
     */
    public TransportLogHandle getTransportLogHandle() {
        // Returns null when no handler is registered for the configured mode, for example when MQ
        // is configured but the MQ handler bean was not created because its conditions did not
        // hold.
        return TRACE_LOG_HANDLE_MAP.get(interfaceLogTransportProperties.getTransportMode().getTransportMode());
    }
}
