/*
 * Gathers every InvokeInterceptor bean from the Spring application context at construction and, on
 * request, sorts them by Spring order and wraps them in a DefaultInvokeInterceptorChain that
 * callers drive through intercept.
 */
package org.torraro.boot.interfaces.sdk.interceptor;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.LinkedList;
import java.util.List;

import org.torraro.boot.interfaces.sdk.interceptor.defaults.DefaultInvokeInterceptorChain;
import org.springframework.core.OrderComparator;

/**
 * 调用拦截器工厂类
 */
public class InvokeInterceptorFactory {

    private final List<InvokeInterceptor> invokeInterceptors = new LinkedList<>();

    public static InvokeInterceptorFactory newInstance() {
        return new InvokeInterceptorFactory();
    }

    public InvokeInterceptorFactory() {
        // The application context must already be available here; the bean map's order is not the
        // run order, which is set by the later sort.
        invokeInterceptors.addAll(ApplicationContextHelper.getContext().getBeansOfType(InvokeInterceptor.class).values());
    }

    /**
     * The sort happens in place on this factory's list, so lower getOrder values run first and
     * every chain created here shares that list.
     */
    public InvokeInterceptorChain createDefaultInvokeInterceptorChain() {
        // sort
        OrderComparator.sort(invokeInterceptors);
        return new DefaultInvokeInterceptorChain(invokeInterceptors);
    }

}
