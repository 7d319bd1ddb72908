/*
 * Step in a parameter handler chain. Each handler has one hook for the request payload and one for
 * the response payload, and both receive the chain and the invoke context. Handlers are ordered
 * through Spring's Ordered, and the defaults cover response filtering, MDC trace keys and naming.
 */
package org.torraro.boot.interfaces.sdk.handler;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.impl.DefaultParamHandlerChainImpl;
import org.torraro.boot.interfaces.sdk.util.ResponseUtil;
import org.slf4j.MDC;
import org.springframework.core.Ordered;

/**
 * 参数处理器
 */
public interface ParamHandler extends Ordered {

    void doHandlerRequest(Long organizationId, String namespace, String serverCode, String interfaceCode,
                    RequestPayloadDTO requestPayloadDTO, DefaultParamHandlerChainImpl paramHandlerChain, ApiInvokeContext apiInvokeContext);

    void doHandlerResponse(Long organizationId, String namespace, String serverCode, String interfaceCode,
                    ResponsePayloadDTO responsePayloadDTO, DefaultParamHandlerChainImpl paramHandlerChain, ApiInvokeContext apiInvokeContext);

    /**
     * 判定该处理器是否会处理给定的 响应结果
     * 默认根据接口是否允许解析判定
     *
     * @param responsePayloadDTO 响应对象
     * @return 将进行处理返回 true, 否则返回 false
     */
    default boolean determineWillProcess(ResponsePayloadDTO responsePayloadDTO) {
        // By default a response is handled only when ResponseUtil.checkPayloadResolvable accepts
        // it.
        return ResponseUtil.checkPayloadResolvable(responsePayloadDTO);
    }

    default void insertMdcTraceInfo(ResponsePayloadDTO responsePayloadDTO) {
        // Puts the response's batch, invoke and trace keys into the current thread's logging MDC;
        // pair each call with removeMdcTraceInfo so the keys don't stay on a reused thread.
        MDC.put("batchNum", responsePayloadDTO.getBatchNum());
        MDC.put("invokeKey", responsePayloadDTO.getInvokeKey());
        MDC.put("traceKey", responsePayloadDTO.getTraceKey());
    }

    default void removeMdcTraceInfo() {
        MDC.remove("batchNum");
        MDC.remove("traceKey");
        MDC.remove("invokeKey");
    }

    @Override
    default int getOrder() {
        // Handlers that don't override this all share order 0, so the stable sort keeps them in
        // list order.
        return 0;
    }

    /**
     * 命名
     *
     * @return String 参数处理器命名
     */
    default String name(){
        return "handler";
    }
}
