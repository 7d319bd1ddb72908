/*
 * Sends an external API call through the shared ExposeInvokeTemplate with String payloads. The
 * request data comes from a builder chosen by the server's service type and carries the
 * interface's HTTP authorization, or an empty one when none is found. The send uses a marshaller
 * and an unmarshaller that only re-encode text between the source and target content type
 * charsets.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import java.util.Optional;

import org.apache.http.entity.ContentType;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.auth.InterfaceAuthBuilder;
import org.torraro.boot.interfaces.sdk.builder.RequestDataBuilder;
import org.torraro.boot.interfaces.sdk.builder.RequestDataBuilderManager;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.category.ExposeInvokeTemplate;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 外部Api接口调用器
 *
 */
public abstract class AbstractExternalApiInvoker extends AbstractApiInvoker<String> {

    @Autowired
    private ExposeInvokeTemplate exposeInvokeTemplate;

    @Override
    protected RequestData<String> constructRequestData(InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext) {
        // 构建请求数据
        RequestDataBuilder requestDataBuilder = RequestDataBuilderManager.buildRequestDataBuilder(interfaceServerDTO.getServiceType());
        // The authorization is looked up on each build, so once per call.
        return requestDataBuilder.buildRequestData(interfaceDTO, interfaceServerDTO, fetchInterfaceAuth(interfaceServerDTO, interfaceDTO), requestPayloadDTO, apiInvokeContext);
    }

    private HttpAuthorization fetchInterfaceAuth(InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        HttpAuthorization httpAuthorization = InterfaceAuthBuilder.buildInterfaceAuth(interfaceDTO.getTenantId(),
                interfaceServerDTO.getInterfaceServerId(),
                interfaceServerDTO.getServerCode(),
                interfaceServerDTO.getPublicFlag(),
                interfaceDTO.getInterfaceId(),
                interfaceDTO.getInterfaceCode(),
                HttpAuthorization.class);
        // An empty HttpAuthorization replaces a missing one, so the builder never receives null
        // from here.
        return Optional.ofNullable(httpAuthorization).orElseGet(HttpAuthorization::new);

    }

    @Override
    protected ResponseData<Object> doInvoke(RequestData<String> requestData, String serviceType, ApiInvokeContext apiInvokeContext) throws Exception {
        // Passes the server's service type to the template as its invoker type.
        return exposeInvokeTemplate.invoke(requestData, new PayloadMarshaller<String>() {
            @Override
            public Class<? extends String> getPayloadClass() {
                return String.class;
            }

            @Override
            public String marshal(String payload, ContentType sourceContentType, ContentType targetContentType) {
                // Encodes with the source charset and decodes with the target charset. Text given
                // in UTF-8 and sent as UTF-8 comes back unchanged, and a null payload stays null.
                return Optional.ofNullable(payload).map(req -> new String(req.getBytes(sourceContentType.getCharset()), targetContentType.getCharset())).orElse(null);
            }
        }, new PayloadUnmarshaller<Object>() {
            @Override
            public Object unmarshal(String payload, ContentType sourceContentType, ContentType targetContentType) {
                // Does the same re-encoding as the marshaller, but the resulting String is exposed
                // only as Object, matching the Object payload class below.
                return Optional.ofNullable(payload).map(res -> new String(res.getBytes(sourceContentType.getCharset()), targetContentType.getCharset())).orElse(null);
            }

            @Override
            public Class<Object> getPayloadClass() {
                return Object.class;
            }
        }, serviceType, apiInvokeContext);
    }

    /**
     * Re-declared abstract, so each concrete external invoker must supply its category key.
     */
    @Override
    abstract public String targetType();

}
