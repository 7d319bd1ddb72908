/*
 * Runs a list of interceptors in order by passing itself to each one; an interceptor continues the
 * sequence by calling intercept on the chain again, which moves a shared index forward.
 */
package org.torraro.boot.interfaces.sdk.interceptor.defaults;

import java.util.List;
import java.util.Objects;

import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.interceptor.InvokeInterceptor;
import org.torraro.boot.interfaces.sdk.interceptor.InvokeInterceptorChain;

/**
 * 默认调用拦截器链
 */
public class DefaultInvokeInterceptorChain implements InvokeInterceptorChain {

    /**
     * Position of the next interceptor to run; it only grows, so once it reaches the end this
     * chain instance does nothing more.
     */
    private int currentInterceptorIndex = 0;
    private final List<InvokeInterceptor> invokeInterceptors;

    public DefaultInvokeInterceptorChain(List<InvokeInterceptor> invokeInterceptors) {
        this.invokeInterceptors = invokeInterceptors;
    }

    @Override
    public void intercept(Long tenantId, String namespace, String serverCode, String interfaceCode,
                          RequestPayloadDTO payload) {
        // When every interceptor has run, the call returns without any final action.
        if (currentInterceptorIndex < invokeInterceptors.size()) {
            InvokeInterceptor invokeInterceptor = invokeInterceptors.get(currentInterceptorIndex++);
            // A null list entry throws NullPointerException instead of being skipped.
            Objects.requireNonNull(invokeInterceptor).intercept(
                    tenantId, namespace, serverCode, interfaceCode, payload, this);
        }
    }
}
