/*
 * Registers cache bean definitions while bean definitions are being collected, before any bean is
 * created. It scans org.torraro.boot.autoconfigure.interfaces for enums implementing
 * InvokeCacheConfiguration.CacheEntry and points each definition at InvokeCacheFactoryBean, which
 * builds the Caffeine cache.
 */
package org.torraro.boot.autoconfigure.interfaces.cache;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.reflections.Reflections;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

@Component
public class InvokeCachePostProcessor implements BeanDefinitionRegistryPostProcessor {

    @Override
    public void postProcessBeanDefinitionRegistry(@NonNull BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {
        Reflections reflections = new Reflections("org.torraro.boot.autoconfigure.interfaces");
        final Set<Class<? extends InvokeCacheConfiguration.CacheEntry>> cacheables = reflections.getSubTypesOf(InvokeCacheConfiguration.CacheEntry.class);
        for (Class<?> cacheable : cacheables) {
            // getSubTypesOf can also return non-enum types. Only enums pass this check, because
            // their declared fields include the constants that become bean names.
            if (cacheable.isEnum() && InvokeCacheConfiguration.CacheEntry.class.isAssignableFrom(cacheable)) {
                Field[] cacheEntries = cacheable.getDeclaredFields();
                for (Field cacheEntry : cacheEntries) {
                    // setBeanClass below replaces the class name given to this constructor, so
                    // every definition is produced by InvokeCacheFactoryBean.
                    RootBeanDefinition beanDefinition = new RootBeanDefinition(cacheEntry.getName());
                    beanDefinition.setBeanClass(InvokeCacheFactoryBean.class);
                    // Lazy init means a cache is built only when something first asks for it.
                    beanDefinition.setLazyInit(true);
                    // For example, INTERFACE_CLIENT_AUTH becomes interfaceClientAuthCache. A name
                    // already ending in cache, in any letter case, gets no second suffix.
                    String beanName = StringUtils.appendIfMissingIgnoreCase(CaseUtils.toCamelCase(cacheEntry.getName(), false, '_'), "Cache");
                    beanDefinitionRegistry.registerBeanDefinition(beanName, beanDefinition);
                }
            }
        }
    }

    @Override
    public void postProcessBeanFactory(@NonNull ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {

    }

}
