/*
 * Defines one invoker per service category, named by the string from targetType, that runs an
 * interface call either synchronously or on a named executor. Its default methods run the request
 * and response parameter handler chains. Each builds a new chain from a fresh factory instance:
 * the Groovy-first chain on the request side and the cipher-first chain on the response side. Both
 * hand the tenant, namespace, server and interface codes and the shared invoke context to the
 * chain.
 */
package org.torraro.boot.interfaces.sdk.invoke.category;

import io.pelnetro.core.oauth.CustomUserDetails;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandlerFactory;
import org.springframework.scheduling.annotation.Async;

public interface InterfaceInvoker<T> {

    /**
     * Returns nothing, so whatever the request chain does to the call must be left in
     * requestPayloadDTO or apiInvokeContext for the later steps to see.
     */
    default void executeReqParamHandleChain(Long tenantId,
                                            String namespace,
                                            String serverCode,
                                            String interfaceCode,
                                            RequestPayloadDTO requestPayloadDTO,
                                            ApiInvokeContext apiInvokeContext) {
        ParamHandlerFactory.newInstance().createGroovyFirstParamHandlerChain()
                .doHandleRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
    }

    default void executeResParamHandlerChain(Long tenantId,
                                             String namespace,
                                             String serverCode,
                                             String interfaceCode,
                                             ResponsePayloadDTO responsePayloadDTO,
                                             ApiInvokeContext apiInvokeContext) {
        // Uses a different chain from the request side; as there, results reach the caller only
        // through the changed responsePayloadDTO or the context.
        ParamHandlerFactory.newInstance().createCipherFirstParamHandlerChain()
                .doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
    }

    /**
     * 接口同步调用
     *
     * @param tenantId           租户ID
     * @param namespace          命名空间
     * @param interfaceServerKey 接口服务编码
     * @param interfaceKey       接口编码
     * @param requestPayloadDTO  {@link RequestPayloadDTO} 请求信息
     * @param userDetails        {@link CustomUserDetails} 用户/系统登录信息
     * @return {@link ResponsePayloadDTO} 响应信息
     */
    ResponsePayloadDTO invoke(Long tenantId,
                              String namespace,
                              String interfaceServerKey,
                              String interfaceKey,
                              RequestPayloadDTO requestPayloadDTO,
                              CustomUserDetails userDetails,
                              ApiInvokeContext apiInvokeContext);

    /**
     * 接口异步调用
     *
     * @param tenantId           租户ID
     * @param namespace          命名空间
     * @param interfaceServerKey 接口服务编码
     * @param interfaceKey       接口编码
     * @param requestPayloadDTO  {@link RequestPayloadDTO} 请求信息
     * @param userDetails        {@link CustomUserDetails} 用户/系统登录信息
     * @return {@link ResponsePayloadDTO} 响应信息
     */
    @Async("torraro-boot-interface-executor")
    default ResponsePayloadDTO asyncInvoke(Long tenantId,
                                           String namespace,
                                           String interfaceServerKey,
                                           String interfaceKey,
                                           RequestPayloadDTO requestPayloadDTO,
                                           CustomUserDetails userDetails,
                                           ApiInvokeContext apiInvokeContext) {
        // Delegates unchanged to invoke. The work runs on the torraro-boot-interface-executor pool
        // only when this is called through a Spring proxy with async support enabled; a direct
        // call from the same object runs on the caller's thread.
        return invoke(tenantId, namespace, interfaceServerKey, interfaceKey, requestPayloadDTO, userDetails, apiInvokeContext);
    }

    /**
     * 接口调用器类型
     *
     * @return {@link org.torraro.boot.interfaces.sdk.constant.ServiceCategory}
     */
    String targetType();

}
