/*
 * Collects every Spring bean that is an AbstractInterfaceInvokeTemplate into a static map keyed by
 * its serviceType(), and serves them to any caller through a static lookup. Registration happens
 * as each bean finishes initialization, so lookups made before then return null.
 */
package org.torraro.boot.interfaces.initializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torraro.integration.sdk.template.AbstractInterfaceInvokeTemplate;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * {@link AbstractInterfaceInvokeTemplate} 管理器
 *
 */
@Component
public class InterfaceInvokeTemplateManager implements BeanPostProcessor {
    /**
     * 服务类型 ==> 调用模板
     */
    private static final Map<String, AbstractInterfaceInvokeTemplate> INTERFACE_INVOKE_TEMPLATE_MAP = new ConcurrentHashMap<>(2);

    @Override
    public Object postProcessAfterInitialization(@Nullable Object bean, @Nullable String beanName) throws BeansException {
        // Registration uses put, so a later template with the same service type replaces the
        // earlier one; a null service type makes ConcurrentHashMap throw NullPointerException.
        if (bean instanceof AbstractInterfaceInvokeTemplate) {
            String serviceType = ((AbstractInterfaceInvokeTemplate) bean).serviceType();
            INTERFACE_INVOKE_TEMPLATE_MAP.put(serviceType, (AbstractInterfaceInvokeTemplate) bean);
        }
        return bean;
    }

    /**
     * 构建 {@link AbstractInterfaceInvokeTemplate} 调用模板
     *
     * @param serviceType - 服务类型
     * @return {@link AbstractInterfaceInvokeTemplate} 调用模板
     */
    public static AbstractInterfaceInvokeTemplate buildInterfaceInvokeTemplate(String serviceType) {
        // Returns the registered bean itself, or null for an unknown type.
        return INTERFACE_INVOKE_TEMPLATE_MAP.get(serviceType);
    }
}
