/*
 * Drives an ordered array of ParamHandlers as a chain in which each handler receives this object
 * and calls back into it to reach the next one. A StopWatch records one task per handler. Request
 * and response keep separate cursors, so one instance runs a request pass and then a response pass
 * over the same array in the same order. A handler that does not call back ends the pass early;
 * when a cursor passes the last handler, the watch is stopped and its summary is logged at debug
 * level.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.torraro.boot.interfaces.sdk.handler.ParamHandlerChain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class DefaultParamHandlerChainImpl implements ParamHandlerChain {
    private static final Logger logger = LoggerFactory.getLogger(DefaultParamHandlerChainImpl.class);
    private ParamHandler[] paramHandlers;
    /**
     * Cursors only move forward, so each instance serves one request pass and one response pass.
     */
    private int requestHandlerPos =0;
    private int responseHandlerPos=0;
    /**
     * Must be non-null before either pass runs, since both passes call it unconditionally and the
     * one-argument constructor leaves it unset.
     */
    protected StopWatch stopWatch;


    public DefaultParamHandlerChainImpl(ParamHandler[] paramHandlers) {
        this.paramHandlers = paramHandlers;
    }

    public DefaultParamHandlerChainImpl(ParamHandler[] paramHandlers, StopWatch stopWatch) {
        this.paramHandlers = paramHandlers;
        this.stopWatch = stopWatch;
    }

    @Override
    public void doHandleRequest(Long tenantId, String namespace, String serverCode, String interfaceCode, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext) {
        if(requestHandlerPos < paramHandlers.length) {
            // The previous task must be stopped first because StopWatch refuses to start while a
            // task is running. Each timed task therefore spans from one handler's start until the
            // next handler is reached.
            if (stopWatch.isRunning()) {
                stopWatch.stop();
            }
            // The cursor is incremented before the handler runs, so the handler's callback reaches
            // the following handler.
            ParamHandler handler = this.paramHandlers[requestHandlerPos++];
            stopWatch.start(handler.name());
            handler.doHandlerRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, this, apiInvokeContext);
        } else {
            // The end of the pass is reached only after every handler has called back.
            if (stopWatch.isRunning()) {
                stopWatch.stop();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("\n{}", stopWatch.prettyPrint());
            }
        }

    }

    @Override
    public void doHandleResponse(Long tenantId, String namespace, String serverCode, String interfaceCode, ResponsePayloadDTO responsePayloadDTO, ApiInvokeContext apiInvokeContext) {
        if(responseHandlerPos < paramHandlers.length) {
            if (stopWatch.isRunning()) {
                stopWatch.stop();
            }
            ParamHandler handler = this.paramHandlers[responseHandlerPos++];
            stopWatch.start(handler.name());
            handler.doHandlerResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, this, apiInvokeContext);
        } else {
            if (stopWatch.isRunning()) {
                stopWatch.stop();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("\n{}", stopWatch.prettyPrint());
            }
        }

    }
}
