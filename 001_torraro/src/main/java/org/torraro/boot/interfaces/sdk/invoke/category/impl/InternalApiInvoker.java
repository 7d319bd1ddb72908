/*
 * Builds and sends requests for the INTERNAL service category. constructRequestData turns the
 * server, interface and payload descriptions into a RequestData, choosing the URL, HTTP method and
 * content type by fallback. It then lets ApiInvokeContext add custom parameters. doInvoke wraps
 * that request with the monitoring context and hands it to the Feign invoke proxy, and targetType
 * reports the INTERNAL category name.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.properties.InterfaceClientProperties;
import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.feign.BootInterfaceFeignInvokeProxy;
import org.torraro.boot.interfaces.sdk.invoke.category.abstracts.AbstractApiInvoker;
import org.torraro.boot.interfaces.sdk.util.ContentTypeHelpler;
import org.torraro.integration.sdk.domain.RequestApiContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.interfaces.oauth.domain.InvokeConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 内部接口调用器
 */
@Service
public class InternalApiInvoker extends AbstractApiInvoker<String> implements InternalMonitorEndpoint {
    private final BootInterfaceFeignInvokeProxy bootInterfaceFeignInvokeProxy;
    private final ObjectMapper objectMapper;
    /**
     * This field is injected after construction, so it is only read inside methods. Its flag
     * decides whether a missing content type defaults to application/json.
     */
    @Autowired
    private InterfaceClientProperties interfaceClientProperties;

    @Autowired
    public InternalApiInvoker(BootInterfaceFeignInvokeProxy bootInterfaceFeignInvokeProxy, ObjectMapper objectMapper) {
        this.bootInterfaceFeignInvokeProxy = bootInterfaceFeignInvokeProxy;
        this.objectMapper = objectMapper;
    }

    /**
     * The HTTP method is the payload's method unless blank, else the interface's method, else
     * POST. The content type is the payload's media type if non-null, else the interface's request
     * header if non-empty, else defaultContentTypeOrNull.
     */
    @Override
    protected RequestData<String> constructRequestData(InterfaceServerDTO interfaceServer,
                                                       InterfaceDTO interfaceDTO,
                                                       RequestPayloadDTO requestPayload,
                                                       ApiInvokeContext apiInvokeContext) {
        String uri = UriComponentsBuilder.newInstance()
                .scheme("http")
                .host(interfaceServer.getDomainUrl())
                .path(interfaceDTO.getInterfaceUrl())
                .build().toUriString();
        // Last content type fallback: application/json when the default request content type
        // property is enabled, otherwise null.
        String defaultContentTypeOrNull = interfaceClientProperties.isDefaultRequestContentTypeEnabled() ? "application/json" : null;
        // 构建request data
        RequestData.Builder builder = RequestData.<String>newBuilder()
                .serviceName(interfaceServer.getDomainUrl())
                .httpMethod(HttpMethod.valueOf(StringUtils.defaultIfBlank(requestPayload.getRequestMethod(),
                        Optional.ofNullable(interfaceDTO.getRequestMethod()).orElse(HttpMethod.POST.name()))))
                .url(uri)
                .addHeaders(requestPayload.getHeaderParamMap())
                .addPathVariables(requestPayload.getPathVariableMap())
                .addRequestParams(requestPayload.getRequestParamMap())
                .addMultipartFileMap(requestPayload.getMultipartFileLinkedListMap())
                .addMultipartFiles(requestPayload.getMultipartFileMap())
                .invokeConfiguration(buildInvokeConfiguration(interfaceServer, interfaceDTO))
                .contentType(ContentTypeHelpler.buildContentType(Optional.ofNullable(requestPayload.getMediaType())
                        .orElse(StringUtils.defaultIfEmpty(interfaceDTO.getRequestHeader(), defaultContentTypeOrNull))))
                .addBodyParams(requestPayload.getBodyParamMap())
                .payload(requestPayload.getPayload())
                .transmissionFileFlag(interfaceDTO.getTransmissionFileFlag());

        // 设置额外自定义参数
        ApiInvokeContext.buildCustomParams(builder, interfaceServer, interfaceDTO, objectMapper, apiInvokeContext);
        // Custom parameters are applied after every standard field, so whatever buildCustomParams
        // sets is on the builder when the request is built.
        return builder.build();
    }

    @Override
    protected ResponseData<Object> doInvoke(RequestData<String> request, String serviceType, ApiInvokeContext apiInvokeContext) {
        // The request and monitoring context travel together in one RequestApiContext to the Feign
        // proxy, and its response is returned as it is.
        return bootInterfaceFeignInvokeProxy.invoke(RequestApiContext.Builder.builder()
                .apiInvokeContext(apiInvokeContext)
                .requestData(request).build());
    }

    @Override
    public String targetType() {
        return ServiceCategory.INTERNAL.name();
    }

    /**
     * Request and response content types come from the server definition, while the mapping class
     * comes from the interface. Every request built by constructRequestData carries this
     * configuration.
     */
    private InvokeConfiguration buildInvokeConfiguration(InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        return InvokeConfiguration.newBuilder()
                .requestContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getRequestContentType()))
                .responseContentType(ContentTypeHelpler.buildContentType(interfaceServerDTO.getResponseContentType()))
                .mappingClass(interfaceDTO.getMappingClass())
                .build();
    }

}
