/*
 * Dispatches a request to the invoke template for a service type: InterfaceInvokeTemplateManager
 * builds the template from the type string, a null template becomes a CommonException carrying the
 * unsupported-service-type message, and the request, both marshallers and the monitoring context
 * pass through to it unchanged.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import io.pelnetro.core.exception.CommonException;

import java.util.Optional;

import org.torraro.boot.interfaces.initializer.InterfaceInvokeTemplateManager;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.invoke.category.ExposeInvokeTemplate;
import org.torraro.core.message.MessageAccessor;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.template.AbstractInterfaceInvokeTemplate;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 服务调用模板默认实现
 *
 */
@Service
public class ExternalInvokeTemplateImpl implements ExposeInvokeTemplate {

    private static final Logger log = LoggerFactory.getLogger(ExternalInvokeTemplateImpl.class);

    @Override
    public <Q, S> ResponseData<S> invoke(RequestData<Q> requestData, PayloadMarshaller<Q> requestPayloadMarshaller,
                                         PayloadUnmarshaller<S> responsePayloadUnmarshaller, String serviceType, ApiInvokeContext apiInvokeContext) throws Exception {

        log.isInfoEnabled();

        // Looked up on every call from serviceType alone, e.g. a type with no matching template
        // yields null and is rejected below.
        AbstractInterfaceInvokeTemplate template = InterfaceInvokeTemplateManager.buildInterfaceInvokeTemplate(serviceType);

        Optional.ofNullable(template).orElseThrow(() -> new CommonException(MessageAccessor
                .getMessage("error.hitf.unsupported.service_type", serviceType).getDesc()));
        // Exceptions from the template propagate unwrapped, since invoke declares throws
        // Exception.
        return template.invoke(requestData, requestPayloadMarshaller, responsePayloadUnmarshaller, apiInvokeContext);
    }
}
