/*
 * Runs the interface's mapping class on the payload in both directions. When its mapping class
 * string contains requestDataConverter (or responseDataConverter), FreeMarkerHelper invokes that
 * function with the payload. The returned object's properties are then copied onto the original,
 * so the payload reference held by the chain and later handlers stays the same. Control moves to
 * the next handler whether or not a conversion ran.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.helper.FreeMarkerHelper;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 默认脚本执行处理器执行实现
 * </p>
 *
 */
@Component
public class MappingClassHandler implements ParamHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(MappingClassHandler.class);

    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;

    @Override
    public void doHandlerRequest(Long tenantId, String namespace, String serverCode, String interfaceCode, RequestPayloadDTO requestPayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain, ApiInvokeContext apiInvokeContext) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("==========Interface Mapping Class Handler Beginning========");
        }

        // The context must hold an interface; a null interface fails before any check.
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // This is a plain substring test, so a mapping class string that mentions
        // requestDataConverter anywhere qualifies. A null string does not, because
        // StringUtils.contains returns false on null.
        if (StringUtils.contains(interfaceDTO.getMappingClass(), "requestDataConverter")) {
            // The cast requires the function to return a RequestPayloadDTO; any other type fails
            // here with ClassCastException.
            RequestPayloadDTO handReqResult =
                (RequestPayloadDTO) FreeMarkerHelper.invokeTemplate(interfaceDTO.getMappingClass(), "requestDataConverter", requestPayloadDTO);
            // A null result leaves the payload as it was.
            if (handReqResult != null) {
                // BeanUtils.copyProperties copies every readable property, null ones included. A
                // field the function left null therefore clears the matching field on the payload.
                BeanUtils.copyProperties(handReqResult, requestPayloadDTO);
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("==========Interface Mapping Class Handler Finished========");
        }

        defaultParamHandlerChain.doHandleRequest(tenantId,  namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
    }

    @Override
    public void doHandlerResponse(Long tenantId, String namespace, String serverCode, String interfaceCode, ResponsePayloadDTO responsePayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain, ApiInvokeContext apiInvokeContext) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("========== Interface Mapping Class Handler Response Beginning ========");
        }
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // This uses the same substring rule as the request side, but with the function name
        // responseDataConverter.
        if (StringUtils.contains(interfaceDTO.getMappingClass(), "responseDataConverter")) {
            ResponsePayloadDTO handRspResult =
                (ResponsePayloadDTO) FreeMarkerHelper.invokeTemplate(interfaceDTO.getMappingClass(),
                    "responseDataConverter",
                    responsePayloadDTO);
            if (handRspResult != null) {
                // Null properties on the returned object overwrite the response payload's fields
                // here as well.
                BeanUtils.copyProperties(handRspResult, responsePayloadDTO);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("========== Interface Mapping Class Handler Response Finished ========");
        }

        defaultParamHandlerChain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
    }

    @Override
    public int getOrder() {
        // Order 4, between the 0 and Integer.MAX_VALUE returned by the other handlers here.
        return 4;
    }

    @Override
    public String name() {
        // This label becomes the StopWatch task name while the chain runs this handler.
        return "报文脚本映射处理";
    }

}
