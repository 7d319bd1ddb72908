/*
 * Contract for turning interface and server definitions, authorization and payload into a
 * RequestData. serviceType() is the key that RequestDataBuilderManager uses to choose an
 * implementation.
 */
package org.torraro.boot.interfaces.sdk.builder;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;

public interface RequestDataBuilder {
    <T> RequestData<T> buildRequestData(InterfaceDTO interfaceDTO, InterfaceServerDTO interfaceServerDTO,
                                        HttpAuthorization httpAuthorization, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext);

    /**
     * Builders sharing a key replace each other in the manager's map.
     */
    String serviceType();
}
