/*
 * Builds the HTTP entity and headers for a SOAP call. customizeRequestBodyEntity picks an envelope
 * template and fills its soapHeader, soapSecurity and soapBody placeholders through
 * FreemarkerUtil. The header comes from buildHeaderWithNamespace over the request headers filtered
 * by availableHeaderMap, and the body comes from buildSoapBody. The rendered envelope then passes
 * through TransformHandler and CastHandler. customizeRequestHeader separately assembles
 * Content-Type, an optional SOAPAction and the caller's headers, and both methods use the same
 * application/soap+xml UTF-8 default content type.
 */
package org.torraro.integration.sdk.builder.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.impl.CastHandler;
import org.torraro.boot.interfaces.sdk.handler.impl.TransformHandler;
import org.torraro.core.base.BaseConstants;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.interfaces.oauth.constant.SoapVersion;
import org.torraro.interfaces.oauth.domain.SoapData;
import org.torraro.interfaces.oauth.exception.InterfaceOauthException;
import org.torraro.interfaces.oauth.infra.assembler.impl.SoapRequestAuthAssembler;
import org.torraro.interfaces.oauth.infra.properties.InterfaceHttpConnectionProperties;
import org.torraro.interfaces.oauth.infra.utils.FreemarkerUtil;
import org.torraro.integration.sdk.util.XmlFragmentUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * SOAP 类型的请求构建器
 *
 */
@Component
public class SoapHttpRequestBuilder extends AbstractHttpRequestBuilder {

    /**
     * Used only by buildSoapBody to log the raw payload at debug level before it is marshalled.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SoapHttpRequestBuilder.class);

    /**
     * SOAP 请求内容类型
     */
    private static final String SOAP_MEDIA_TYPE = "application/soap+xml";

    /**
     * Handed to SoapRequestAuthAssembler.generateSecurity, which builds the soapSecurity
     * placeholder from the request's HTTP authorization.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * The connection properties are only passed up to AbstractHttpRequestBuilder and are not read
     * in this class.
     */
    public SoapHttpRequestBuilder(InterfaceHttpConnectionProperties httpConnectionProperties) {
        super(httpConnectionProperties);
    }

    /**
     * A set SOAP version takes precedence over a custom soapTemplate, so a SoapData carrying both
     * renders with the version's built-in template.
     */
    @Override
    protected HttpEntity customizeRequestBodyEntity(RequestData requestData, PayloadMarshaller requestPayloadMarshaller, ApiInvokeContext apiInvokeContext) {
        String template;
        if (Objects.isNull(requestData.getSoapData())) {
            // 如果是空的，则使用 SOAP11 的模板
            template = SoapVersion.SOAP11.template();
        } else if (!Objects.isNull(requestData.getSoapData().getSoapVersion())){
            template = requestData.getSoapData().getSoapVersion().template();
        } else {
            // 未指定 SOAP 版本时使用自定义的模板
            template = requestData.getSoapData().getSoapTemplate();
        }
        // Holds exactly three keys, soapHeader, soapSecurity and soapBody, which must match the
        // placeholder names used in the chosen template.
        Map<String, String> freemarkerPlaceholderValueMap = new HashMap<>(16);
        // 构建 header
        SoapData soapData = Optional.ofNullable(requestData.getSoapData()).orElse(SoapData.newBuilder().build());

        // Every request header but the platform's invoke headers is also rendered as a SOAP header
        // element. With no usable headers, the soapHeader placeholder gets null.
        String soapHeader = buildHeaderWithNamespace(availableHeaderMap(requestData.getHeaders()), soapData.getSoapElementPrefix(), soapData.getSoapNamespace());

        // soapData falls back to an empty SoapData here, so the header step can still run without
        // SoapData; prefix and namespace are then whatever an empty build yields.
        freemarkerPlaceholderValueMap.put("soapHeader", soapHeader);
        // 构建 security
        String soapSecurity = SoapRequestAuthAssembler.generateSecurity(requestData.getHttpAuthorization(), objectMapper);
        freemarkerPlaceholderValueMap.put("soapSecurity", soapSecurity);
        // 构建 body
        String soapBody = buildSoapBody(requestData, requestPayloadMarshaller);
        // buildSoapBody throws InterfaceOauthException when the operation is missing, so no entity
        // is produced for such a request.
        freemarkerPlaceholderValueMap.put("soapBody", soapBody);
        // 生成 SOAP 的请求包
        String translate = FreemarkerUtil.translate(template, freemarkerPlaceholderValueMap);

        // 通过接口类型转换数据包
        TransformHandler transformHandler = ApplicationContextHelper.getContext().getBean(TransformHandler.class);
        // Both handlers are fetched from the Spring context on every call instead of being
        // injected.
        CastHandler castHandler = ApplicationContextHelper.getContext().getBean(CastHandler.class);

        // The transform step runs first and the cast step receives its output, so swapping these
        // two lines changes which form of the packet each handler sees.
        translate = transformHandler.handleRequestPacketSoapProcess(translate, apiInvokeContext);
        translate = castHandler.handleRequestPacketProcess(translate, apiInvokeContext);

        // When the request has no content type, the entity is labelled application/soap+xml UTF-8,
        // matching the Content-Type header set in customizeRequestHeader.
        return new StringEntity(translate, Optional.ofNullable(requestData.getContentType())
                .orElse(ContentType.create(SOAP_MEDIA_TYPE, StandardCharsets.UTF_8)));
    }

    @Override
    protected Map<String, String> customizeRequestHeader(RequestData requestData) {
        Map<String, String> headerMap = new HashMap<>(4);
        headerMap.put("Content-Type",
                Optional.ofNullable(requestData.getContentType()).orElse(ContentType.create(SOAP_MEDIA_TYPE, StandardCharsets.UTF_8))
                        .toString());
        // 自动设置 SOAPAction 的请求头
        SoapData soapData = requestData.getSoapData();
        // SOAPAction is added only when SoapData exists and its action is non-empty; otherwise the
        // header is left out.
        if (!Objects.isNull(soapData) && !ObjectUtils.isEmpty(soapData.getSoapAction())) {
            headerMap.put("SOAPAction", soapData.getSoapAction());
        }
        if (Objects.nonNull(requestData.getHeaders())) {
            // Caller headers are copied last, so a key spelled exactly Content-Type or SOAPAction
            // replaces the value set above. Unlike the SOAP header element, the H-Invoke-* entries
            // are kept here.
            headerMap.putAll(requestData.getHeaders());
        }
        return headerMap;
    }

    @Override
    public String serviceType() {
        return "SOAP";
    }

    /**
     * Requires a non-empty soapOperation. The marshalled payload is wrapped in an element named
     * after that operation, using SoapData's prefix and namespace, and bodyNamespaceFlag is passed
     * through unchanged.
     */
    private String buildSoapBody(RequestData requestData, PayloadMarshaller requestPayloadMarshaller) {
        // 构建 body 节点的请求体
        if (Objects.isNull(requestData.getSoapData()) || ObjectUtils.isEmpty(requestData.getSoapData().getSoapOperation())) {
            throw new InterfaceOauthException("soap operation cannot be null.");
        }
        // 拼接 namespace
        SoapData soapData = Optional.ofNullable(requestData.getSoapData()).orElse(SoapData.newBuilder().build());
        // xml 格式请求
        ContentType defaultSoapContentType = ContentType.create("text/xml", StandardCharsets.UTF_8);
        // Payload marshalling defaults to text/xml UTF-8 for both directions, which is separate
        // from the application/soap+xml type of the envelope itself.
        ContentType requestContentType = requestData.getRequestContentTypeOrDefault(defaultSoapContentType);
        ContentType responseContentType = requestData.getResponseContentTypeOrDefault(defaultSoapContentType);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(">>>>>>>>>>>>>>>>>>>>构造body之前，body = {}<<<<<<<<<<<<<<<<<", requestData.getPayload());
        }
        return XmlFragmentUtil.buildXmlFragment(requestData.getSoapData().getSoapOperation(),
                soapData.getSoapElementPrefix(), soapData.getSoapNamespace(),
                requestPayloadMarshaller.marshal(requestData.getPayload(), requestContentType, responseContentType),
                soapData.getBodyNamespaceFlag());
    }

    /**
     * Returns a fresh, never-null copy, so removing the two invoke keys does not touch the
     * caller's header map; null or empty input gives an empty map.
     */
    private Map<String, String> availableHeaderMap(Map<String, String> headerMap) {
        Map<String, String> availableHeaderMap = new HashMap<>();
        if (MapUtils.isNotEmpty(headerMap)) {
            availableHeaderMap.putAll(headerMap);
            availableHeaderMap.remove("H-Invoke-Key");
            availableHeaderMap.remove("H-Invoke-Source-Type");
        }
        return availableHeaderMap;
    }


    /**
     * Each entry with a non-blank key becomes one fragment named after the key, with the value as
     * content and the namespace flag always YES. For example {"Token":"abc","  ":"x"} yields only
     * the Token fragment. Fragment order follows HashMap iteration, not insertion order.
     */
    private String buildHeaderWithNamespace(Map<String, String> headerMap,  String namespacePrefix, String namespaceUri) {
        if (CollectionUtils.isEmpty(headerMap)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        headerMap.forEach((k, v) -> {
            if (StringUtils.isNotBlank(k)) {
                stringBuilder.append(XmlFragmentUtil.buildXmlFragment(k,
                        namespacePrefix,
                        namespaceUri,
                        v, BaseConstants.Flag.YES));
            }
        });
        // Returns null rather than an empty string when every key was blank.
        return stringBuilder.length() == 0 ? null : stringBuilder.toString();
    }
}
