/*
 * Stores the Spring context in a static field when the container hands it over, so code outside
 * Spring can reach beans. getContext returns null until setApplicationContext has run.
 */
package org.torraro.integration.sdk.autoconfigure;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 上下文holder, 供SDK内部的非Spring对象获取bean
 */
public class ApplicationContextHolder implements ApplicationContextAware {

    private static ApplicationContext context;

    public static ApplicationContext getContext() {
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ApplicationContextHolder.context = applicationContext;
    }
}
