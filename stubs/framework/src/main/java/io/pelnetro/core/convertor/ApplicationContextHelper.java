/*
 * Keeps the application context in a static field and sets static fields to beans by reflection; a
 * setter is queued until this context's refresh event and runs at once after it, and a new context
 * resets that state.
 */
package io.pelnetro.core.convertor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the framework's holder of the application context, filled at start by the stand-ins'
 * auto-configuration.
 */
public class ApplicationContextHelper implements ApplicationContextAware {

    private static ApplicationContext context;
    private static final List<Runnable> PENDING = new ArrayList<>();
    private static boolean refreshed;

    public static ApplicationContext getContext() {
        return context;
    }

    public static ConfigurableListableBeanFactory getSpringFactory() {
        return ((ConfigurableApplicationContext) context).getBeanFactory();
    }

    /**
     * Sets the static field of the target class to the bean of the given type: at once when the context has been
     * refreshed, else when it is.
     */
    public static void asyncStaticSetter(Class<?> beanType, Class<?> target, String staticField) {
        Runnable setter = () -> {
            Field field = ReflectionUtils.findField(target, staticField);
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, null, context.getBean(beanType));
        };
        synchronized (PENDING) {
            if (refreshed) {
                setter.run();
            } else {
                PENDING.add(setter);
            }
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        synchronized (PENDING) {
            context = applicationContext;
            refreshed = false;
        }
        if (applicationContext instanceof ConfigurableApplicationContext) {
            ((ConfigurableApplicationContext) applicationContext).addApplicationListener(event -> {
                if (event instanceof ContextRefreshedEvent && ((ContextRefreshedEvent) event).getApplicationContext() == context) {
                    synchronized (PENDING) {
                        refreshed = true;
                        PENDING.forEach(Runnable::run);
                        PENDING.clear();
                    }
                }
            });
        }
    }
}
