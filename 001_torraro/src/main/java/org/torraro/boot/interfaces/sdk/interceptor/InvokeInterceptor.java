package org.torraro.boot.interfaces.sdk.interceptor;

import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;

/**
 * 调用拦截器
 */
public interface InvokeInterceptor {

    /**
     * 拦截器拦截操作
     *
     * @param tenantId 租户ID
     * @param namespace 命名空间
     * @param serverCode 服务代码
     * @param interfaceCode 接口代码
     * @param payload 接口请求数据封装对象
     * @param interceptorChain 拦截器链, 拦截器可以根据实际情况调用此方法, 决定是否拦截.
     */
    void intercept(Long tenantId, String namespace, String serverCode, String interfaceCode,
                   RequestPayloadDTO payload, InvokeInterceptorChain interceptorChain);

}
