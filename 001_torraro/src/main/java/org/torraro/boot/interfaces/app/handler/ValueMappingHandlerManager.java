/*
 * Registers every Spring bean implementing ValueMappingHandler in a static map keyed by its
 * mapping type's name, so handlers can be looked up by that name.
 */
package org.torraro.boot.interfaces.app.handler;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

/**
 * @Description: 注册维护处理器
 */
@Component
public class ValueMappingHandlerManager implements BeanPostProcessor {

    /**
     * A second handler with the same mapping type replaces the first.
     */
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>(8);

    @Override
    public Object postProcessAfterInitialization(@NonNull Object bean, @NonNull String beanName) throws BeansException {
        if (bean instanceof ValueMappingHandler) {
            String mappingType = ((ValueMappingHandler) bean).mappingType().name();
            REGISTRY.put(mappingType, bean);
        }
        return bean;
    }

    public static Object get(String mappingType) {
        return REGISTRY.get(mappingType);
    }

    public static Collection<Object> getAll() {
        // This is a read-only view over the live values, so handlers registered later still show
        // up in it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

}
