package org.torraro.boot.interfaces.sdk.interceptor;

import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;

/**
 * 拦截器链
 */
public interface InvokeInterceptorChain {

    /**
     * 拦截操作
     *
     * @param tenantId 租户ID
     * @param namespace 命名空间
     * @param serverCode 服务代码
     * @param interfaceCode 接口代码
     * @param payload 接口请求数据封装对象
     */
    void intercept(Long tenantId, String namespace, String serverCode, String interfaceCode,
                   RequestPayloadDTO payload);

}
