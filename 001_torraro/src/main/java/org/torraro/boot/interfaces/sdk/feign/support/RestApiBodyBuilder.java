/*
 * Reuses the RestHttpRequestBuilder body logic to build an HttpEntity from RequestData whose
 * payload is already a string.
 */
package org.torraro.boot.interfaces.sdk.feign.support;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.torraro.integration.sdk.builder.impl.RestHttpRequestBuilder;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.interfaces.oauth.infra.properties.InterfaceHttpConnectionProperties;
import org.springframework.util.ObjectUtils;

public class RestApiBodyBuilder extends RestHttpRequestBuilder {

    private RestApiBodyBuilder() {
        // Connection properties are read from the Spring context at construction, so newInstance
        // works only once the application context is available.
        super(ApplicationContextHelper.getSpringFactory().getBean(InterfaceHttpConnectionProperties.class));
    }

    public static RestApiBodyBuilder newInstance() {
        return new RestApiBodyBuilder();
    }

    public HttpEntity builderBody(final RequestData<String> requestData) {
        // With no body parameters, no multipart files and a null or empty payload there is nothing
        // to send, so null is returned instead of an entity.
        if (MapUtils.isEmpty(requestData.getBodyParamMap())
                && MapUtils.isEmpty(requestData.getMultipartFiles())
                && ObjectUtils.isEmpty(requestData.getPayload())) {
            return null;
        }
        // The marshaller returns the payload unchanged because it is already text, and it ignores
        // the content type.
        return super.customizeRequestBodyEntity(requestData, new PayloadMarshaller<String>() {

            @Override
            public Class<? extends String> getPayloadClass() {
                return String.class;
            }

            @Override
            public String marshal(final String payload, final ContentType contentType) {
                return payload;
            }

        }, null);
    }
}
