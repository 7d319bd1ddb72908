/*
 * Runs one interface call as a fixed pipeline that subclasses reuse. The request parameter handler
 * chain prepares the payload, the subclass's handleActualInvoke performs the call, the
 * ResponseData is converted to a ResponsePayloadDTO, and the response handler chain processes that
 * DTO. Any exception from these steps goes to InvokeExceptionHandler.doThrow. The document
 * parameter cache is cleared afterwards whatever the outcome.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import io.pelnetro.core.oauth.CustomUserDetails;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.impl.DefaultDocumentParamHandler;
import org.torraro.boot.interfaces.sdk.invoke.category.InterfaceInvoker;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.handle.InvokeExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 抽象通用调用器
 *
 */
public abstract class AbstractGeneralInvoker<Q> implements InterfaceInvoker<Q> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractGeneralInvoker.class);

    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;


    @Override
    public ResponsePayloadDTO invoke(Long tenantId,
                                     String namespace,
                                     String serverCode,
                                     String interfaceCode,
                                     RequestPayloadDTO requestPayloadDTO,
                                     CustomUserDetails customUserDetails,
                                     ApiInvokeContext apiInvokeContext) {
        // The order matters: handleActualInvoke sees the payload only after the request handlers
        // have run, and the response handlers get the converted DTO rather than the raw
        // ResponseData.
        try {
            // 请求参数处理器执行
            executeReqParamHandleChain(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
            // 调用
            ResponseData responseData = handleActualInvoke(requestPayloadDTO, customUserDetails, apiInvokeContext);
            // 响应调用结果
            ResponsePayloadDTO responsePayloadDTO = ResponsePayloadDTO.convertResponseDataToDTO(responseData);
            // 响应处理器执行
            executeResParamHandlerChain(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
            return responsePayloadDTO;
        } catch (Exception e) {
            // Checked and unchecked exceptions alike pass through this one handler instead of
            // propagating directly.
            InvokeExceptionHandler.doThrow(e);
        } finally {
            // 清除文档参数缓存
            DefaultDocumentParamHandler.clearDocumentParamsCache();
        }
        // Reached only if doThrow returns without throwing, in which case the caller receives
        // null.
        return null;
    }

    /**
     * 执行处理器,真正处理器
     *
     * @param requestPayloadDTO   请求数据
     * @param customUserDetails   用户信息
     * @param apiInvokeContext    接口调用上下文
     * @return ResponseData 调用结果数据
     */
    protected abstract ResponseData handleActualInvoke(RequestPayloadDTO requestPayloadDTO, CustomUserDetails customUserDetails, ApiInvokeContext apiInvokeContext) throws Exception;

    /**
     * The injected helper field is private, so subclasses go through this getter to use it.
     */
    protected InterfaceServerCacheHelper getInterfaceServerCacheHelper() {
        return interfaceServerCacheHelper;
    }
}
