package org.torraro.boot.interfaces.sdk.invoke.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torraro.boot.interfaces.sdk.invoke.category.InterfaceInvoker;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Registers every InterfaceInvoker bean by its targetType (the server's service category). It runs
 * after the auto-proxy creator, so what it holds are the monitored proxies, whose advice fills the
 * invoke context the invokers read.
 */
@Component
public class InterfaceInvokerContainer implements BeanPostProcessor {

    private static final Map<String, InterfaceInvoker<?>> INTERFACE_INVOKER_MAP = new ConcurrentHashMap<>(8);

    @Override
    public Object postProcessAfterInitialization(@Nullable Object bean, @Nullable String beanName) throws BeansException {
        if (bean instanceof InterfaceInvoker) {
            InterfaceInvoker<?> invoker = (InterfaceInvoker<?>) bean;
            INTERFACE_INVOKER_MAP.put(invoker.targetType(), invoker);
        }
        return bean;
    }

    /**
     * @param serviceCategory 服务类别, 如 EXTERNAL、INTERNAL
     * @return 调用器, 未注册的类别为null
     */
    public static InterfaceInvoker getInterfaceServerCategoryInvoker(String serviceCategory) {
        return serviceCategory == null ? null : INTERFACE_INVOKER_MAP.get(serviceCategory);
    }
}
