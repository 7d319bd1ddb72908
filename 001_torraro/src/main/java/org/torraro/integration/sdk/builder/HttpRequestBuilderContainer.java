/*
 * Collects each Spring bean that extends AbstractHttpRequestBuilder into a static table keyed by
 * its serviceType, so callers can fetch a builder by type without injecting the container;
 * builders can also be added by hand.
 */
package org.torraro.integration.sdk.builder;

import java.util.HashMap;
import java.util.Map;

import org.torraro.integration.sdk.builder.impl.AbstractHttpRequestBuilder;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * 不同请求类型的请求数据生成器容器
 *
 */
@Component
public class HttpRequestBuilderContainer implements BeanPostProcessor {

    /**
     * Static so the static lookups work; a later builder with the same service type replaces the
     * earlier one.
     */
    private static final Map<String, AbstractHttpRequestBuilder> HTTP_REQUEST_BUILDER_TABLE = new HashMap<>();

    @Override
    public Object postProcessAfterInitialization(@Nullable Object bean, @Nullable String beanName) throws BeansException {
        if (bean instanceof AbstractHttpRequestBuilder) {
            String serviceType = ((AbstractHttpRequestBuilder) bean).serviceType();
            HTTP_REQUEST_BUILDER_TABLE.put(serviceType, (AbstractHttpRequestBuilder) bean);
        }
        return bean;
    }

    public static IHttpRequestBuilder getHttpRequestBuilder(String serviceType) {
        // Returns null when no builder is registered for the type.
        return HTTP_REQUEST_BUILDER_TABLE.get(serviceType);
    }

    public static void registryHttpRequestBuilder(String serviceType, AbstractHttpRequestBuilder abstractHttpRequestBuilder) {
        HTTP_REQUEST_BUILDER_TABLE.put(serviceType, abstractHttpRequestBuilder);
    }
}
