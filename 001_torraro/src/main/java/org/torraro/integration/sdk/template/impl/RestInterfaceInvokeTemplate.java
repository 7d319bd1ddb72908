/*
 * Adapts the shared interface-invoke template to REST services. Its own work is to decide whether
 * a JSON response body means "unauthorized", by evaluating a configured JsonPath expression
 * against it. Calls to invoke pass straight through to the inherited doInvoke.
 */
package org.torraro.integration.sdk.template.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.properties.StubInvokeProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.template.AbstractInterfaceInvokeTemplate;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;
import org.torraro.interfaces.oauth.handler.impl.RequestAuthHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * rest接口执行器
 * </p>
 *
 */
@Component
public class RestInterfaceInvokeTemplate extends AbstractInterfaceInvokeTemplate {
    /**
     * 日志对象
     **/
    public static final Logger LOGGER = LoggerFactory.getLogger(RestInterfaceInvokeTemplate.class);
    // **************************************************
    // 构造器
    // **************************************************

    public RestInterfaceInvokeTemplate(RequestAuthHandler requestAuthHandle,
                                       StubInvokeProperties stubInvokeProperties,
                                       ObjectMapper objectMapper) {
        // Passes the auth handler, stub properties and ObjectMapper unchanged to the abstract
        // template; this class keeps no state of its own.
        super(requestAuthHandle, stubInvokeProperties, objectMapper);
    }

    // **************************************************
    // 重写校验方法, 检测响应内容是否包含未授权信息
    // false 正常; true 未授权
    // **************************************************

    @Override
    protected boolean detectUnauthorizedResponse(String responseContent, String detectCondition) {
        // With an empty or blank body or condition there is nothing to test, so the response
        // counts as authorized (false).
        if (StringUtils.isAnyBlank(responseContent, detectCondition)) {
            return false;
        }
        try {
            // The result of read is treated as a collection, and a non-empty one means
            // unauthorized. For example, "$..error" on {"error":"invalid_token"} yields
            // ["invalid_token"], giving true. A path whose result is not a collection, or a
            // definite path that matches nothing, throws and ends in the catch below.
            DocumentContext documentContext = JsonPath.parse(responseContent);
            return CollectionUtils.isNotEmpty(documentContext.read(detectCondition));
        } catch (Exception e) {
            // Any parse or path failure is only logged, and the response is treated as authorized
            // rather than failing the call.
            log.warn("json path extract failed, {}", e.getMessage());
            return false;
        }
    }

    // **************************************************
    // 重写方法
    // **************************************************

    @Override
    public String serviceType() {
        // Fixed label "REST", paired with "SOAP" returned by the SOAP template.
        return "REST";
    }

    @Override
    public <REQ, RESP> ResponseData<RESP> invoke(RequestData<REQ> requestData, PayloadMarshaller<REQ> requestPayloadMarshaller, PayloadUnmarshaller<RESP> responsePayloadUnmarshaller, org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext apiInvokeContext) throws Exception {
        // Delegates unchanged to the inherited doInvoke; this subclass adds only the JSON
        // unauthorized check.
        return doInvoke(requestData, requestPayloadMarshaller, responsePayloadUnmarshaller, apiInvokeContext);
    }
}
