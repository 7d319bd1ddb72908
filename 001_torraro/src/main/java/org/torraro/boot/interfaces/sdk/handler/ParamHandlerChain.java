/*
 * Runs request or response payloads through a chain of handlers for one interface call, identified
 * by organization, namespace, server code and interface code.
 */
package org.torraro.boot.interfaces.sdk.handler;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

public interface ParamHandlerChain {

    default void doHandleRequest(final Long organizationId, final String namespace, final String serverCode, final String interfaceCode,
                         final RequestPayloadDTO requestPayloadDTO) {
        // Overload without a context: a new, empty ApiInvokeContext is made for each call, so the
        // caller never sees what the handlers record in it.
        doHandleRequest(organizationId, namespace, serverCode, interfaceCode, requestPayloadDTO, new ApiInvokeContext());
    }

    void doHandleRequest(final Long organizationId, final String namespace, final String serverCode, final String interfaceCode,
                         final RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext);

    default void doHandleResponse(final Long organizationId, final String namespace, final String serverCode, final String interfaceCode,
                          final ResponsePayloadDTO responsePayloadDTO) {
        // Same for responses; callers that need the context afterwards must pass their own.
        doHandleResponse(organizationId, namespace, serverCode, interfaceCode, responsePayloadDTO, new ApiInvokeContext());
    }

    void doHandleResponse(final Long organizationId, final String namespace, final String serverCode, final String interfaceCode,
                          final ResponsePayloadDTO responsePayloadDTO, ApiInvokeContext apiInvokeContext);
}
