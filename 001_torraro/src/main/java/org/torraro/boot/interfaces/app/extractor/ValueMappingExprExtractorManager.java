/*
 * Collects every bean implementing ValueMappingExprExtractor as it finishes initialization and
 * keys it by the name of its extractorType. Callers then look up the extractor for an expression
 * type through the static methods.
 */
package org.torraro.boot.interfaces.app.extractor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

/**
 * 表达式提取器管理
 */
@Component
public class ValueMappingExprExtractorManager implements BeanPostProcessor {

    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>(8);

    @Override
    public Object postProcessAfterInitialization(@NonNull Object bean, @NonNull String beanName) throws BeansException {
        if (bean instanceof ValueMappingExprExtractor) {
            String mappingType = ((ValueMappingExprExtractor) bean).extractorType().name();
            // putIfAbsent keeps the first bean seen for a type and ignores later beans of the same
            // type.
            REGISTRY.putIfAbsent(mappingType, bean);
        }
        return bean;
    }

    public static Object get(String mappingType) {
        // This returns null for a type with no registered extractor.
        return REGISTRY.get(mappingType);
    }

    public static Collection<Object> getAll() {
        return Collections.unmodifiableCollection(REGISTRY.values());
    }
}
