/*
 * Registers every RequestDataBuilder bean as Spring finishes initializing it, keyed by its
 * serviceType(). The registry is then available through a static lookup.
 */
package org.torraro.boot.interfaces.sdk.builder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RequestDataBuilderManager implements BeanPostProcessor {

    /**
     * Static, so the lookup works without the component instance. A later bean with the same key
     * replaces the earlier one, and a null key throws in ConcurrentHashMap.
     */
    private static final Map<String, RequestDataBuilder> REQUEST_DATA_BUILDER_MAP = new ConcurrentHashMap<>(2);

    @Override
    public Object postProcessAfterInitialization(@Nullable Object bean, @Nullable String beanName) throws BeansException {
        if (bean instanceof RequestDataBuilder) {
            String serviceType = ((RequestDataBuilder) bean).serviceType();
            REQUEST_DATA_BUILDER_MAP.put(serviceType, (RequestDataBuilder) bean);
        }
        return bean;
    }

    /**
     * Returns null for an unregistered type, including before the builder beans have been
     * initialized.
     */
    public static RequestDataBuilder buildRequestDataBuilder(String serviceType) {
        return REQUEST_DATA_BUILDER_MAP.get(serviceType);
    }
}
