/*
 * Models one trace log of an interface call and builds its two kinds: a platform log for the
 * caller's request to the platform, and a third-party log for the platform's onward call.
 * buildPlatformLog has to come first, because buildThirdPartyLog copies its invokeKey and batch
 * number and nests its traceKey under the platform log's trace path. Both builders start from
 * newLog, which sets tenant, source type, a fresh traceKey and an empty detail record. After the
 * call, businessState and setCustomLog derive the business outcome and custom fields from the
 * response and the interface's settings.
 */
package org.torraro.boot.interfaces.monitor.dto;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.util.JsonUtils;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.starter.interfaces.assertion.HttpAssertHandle;
import org.torraro.starter.interfaces.assertion.HttpAssertHandleContainer;
import org.torraro.starter.interfaces.assertion.model.HttpAssertion;
import org.torraro.starter.interfaces.assertion.model.HttpResponseData;

/**
 * 接口调用日志
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceLogDTO {

    private Long tenantId;
    /**
     * 调用流水Key，平台日志与第三方日志相同
     */
    private String invokeKey;
    /**
     * Random UUID per log, drawn in newLog.
     */
    private String traceKey;
    /**
     * Set only on third-party logs, to the platform log's traceKey.
     */
    private String parentTraceKey;
    /**
     * traceKey 树形路径，以 | 分隔
     */
    private String traceLevelPath;
    /**
     * 批次号，重试时沿用
     */
    private String batchNum;
    private String sourceCode;
    private String sourceName;
    private String sourceType;
    private String sourceSystem;
    private String requestMethod;
    private String requestUrl;
    private String ip;
    private String referer;
    private String userAgent;
    private Date requestTime;
    /**
     * 响应时间（毫秒）
     */
    private Long responseTime;
    private String responseCode;
    /**
     * success / fail
     */
    private String responseStatus;
    /**
     * 业务状态：1 成功，0 失败，为空表示未判断
     */
    private Integer businessState;
    private Integer asyncFlag;
    /**
     * 业务键值，JSON对象文本
     */
    private String invokeKeyValue;
    /**
     * 自定义日志规则取到的业务参数
     */
    private Map<String, Object> bizInfo;
    /**
     * Detail record created by newLog with the same tenant; buildPlatformLog fills it from the
     * payload.
     */
    private TraceLogDtlDTO traceLogDtlDTO;

    /**
     * 构建平台日志（调用方调用平台）
     */
    public static TraceLogDTO buildPlatformLog(InterfaceServerDTO interfaceServer, InterfaceDTO anInterface,
                                               ApiInvokeContext invokeContext, RequestPayloadDTO payload,
                                               ObjectMapper objectMapper) {
        TraceLogDTO traceLog = newLog(interfaceServer, invokeContext.getInvokeType());
        traceLog.setInvokeKey(UUID.randomUUID().toString());
        // The traceKey already exists from newLog, so a platform log's trace path is just its own
        // key.
        traceLog.setTraceLevelPath(traceLog.getTraceKey());
        // A retry keeps the batch number carried by the context; a first call gets a fresh UUID.
        traceLog.setBatchNum(StringUtils.defaultIfBlank(invokeContext.getRetryBatchNum(), UUID.randomUUID().toString()));
        // The payload's method overrides the configured interface method when the payload gives
        // one.
        traceLog.setRequestMethod(payload == null || payload.getRequestMethod() == null ? anInterface.getRequestMethod() : payload.getRequestMethod());
        // The configured publish URL is kept only when no servlet request is bound to the thread;
        // otherwise it is replaced below.
        traceLog.setRequestUrl(anInterface.getPublishUrl());
        traceLog.setInvokeKeyValue(payload == null ? null : payload.getInvokeKeyValue());
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // instanceof is false for null attributes, so calls outside a web request skip the request
        // details.
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            traceLog.setRequestUrl(request.getRequestURL().toString());
            traceLog.setIp(ApiInvokeContext.getRemoteHost(request));
            // Referer and User-Agent are cut to at most 255 characters, ending in "..." when
            // shortened; a missing header becomes an empty string.
            traceLog.setReferer(StringUtils.abbreviate(StringUtils.defaultString(request.getHeader("Referer")), 255));
            traceLog.setUserAgent(StringUtils.abbreviate(StringUtils.defaultString(request.getHeader("User-Agent")), 255));
        }
        // The payload may be null here; detail setup is delegated to TraceLogDtlDTO with it.
        traceLog.getTraceLogDtlDTO().initLogDtl(payload, objectMapper);
        return traceLog;
    }

    /**
     * 构建第三方日志（平台调用第三方），与平台日志同一 invokeKey 与批次，traceKey 挂在平台日志之下
     */
    public static TraceLogDTO buildThirdPartyLog(InterfaceServerDTO interfaceServer, InterfaceDTO anInterface,
                                                 String invokeType, TraceLogDTO platformLog,
                                                 ApiInvokeContext invokeContext) {
        // The source type is the invokeType argument, not the context's, so the onward call can
        // carry its own type.
        TraceLogDTO traceLog = newLog(interfaceServer, invokeType);
        traceLog.setInvokeKey(platformLog.getInvokeKey());
        traceLog.setBatchNum(platformLog.getBatchNum());
        traceLog.setParentTraceKey(platformLog.getTraceKey());
        // For platform path "p" and new key "t" the path becomes "p|t", one level deeper.
        traceLog.setTraceLevelPath(platformLog.getTraceLevelPath() + "|" + traceLog.getTraceKey());
        traceLog.setRequestMethod(anInterface.getRequestMethod());
        // Null URL parts become empty strings, so domain "D" and path "/x" give "D/x", and a
        // missing domain leaves just "/x".
        traceLog.setRequestUrl(StringUtils.defaultString(interfaceServer.getDomainUrl()) + StringUtils.defaultString(anInterface.getInterfaceUrl()));
        return traceLog;
    }

    private static TraceLogDTO newLog(InterfaceServerDTO interfaceServer, String invokeType) {
        TraceLogDTO traceLog = new TraceLogDTO();
        // The log and its detail record share the interface server's tenant.
        traceLog.setTenantId(interfaceServer.getTenantId());
        traceLog.setSourceType(invokeType);
        traceLog.setTraceKey(UUID.randomUUID().toString());
        TraceLogDtlDTO traceLogDtl = new TraceLogDtlDTO();
        traceLogDtl.setTenantId(interfaceServer.getTenantId());
        traceLog.setTraceLogDtlDTO(traceLogDtl);
        return traceLog;
    }

    /**
     * Evaluates the interface's business state assertions, a JSON array in the form of assertJson,
     * on the response: 1 (YES) when all hold, else 0 (NO). Without assertions, or when they cannot
     * be evaluated, the state stays unset.
     */
    public void businessState(InterfaceDTO anInterface, ResponseData<?> responseData, Logger logger) {
        // Without assertion text, businessState stays null, meaning not judged.
        if (StringUtils.isBlank(anInterface.getBusinessStateAssert())) {
            return;
        }
        try {
            // Parsed with fastjson into HttpAssertion objects; malformed JSON lands in the catch
            // below and is only logged.
            List<HttpAssertion> assertions = JSONArray.parseArray(anInterface.getBusinessStateAssert(), HttpAssertion.class);
            if (CollectionUtils.isEmpty(assertions)) {
                return;
            }
            HttpResponseData<?> httpResponseData = new HttpResponseData<>(responseData.getStatus(),
                    responseData.getMessage(), responseData.getPayload(), responseData.getHeaders(), responseData.getDuration());
            boolean success = true;
            for (HttpAssertion assertion : assertions) {
                // Handlers are looked up by the assertion subject's enum name.
                HttpAssertHandle handle = HttpAssertHandleContainer.getHttpAssertHandle(assertion.getSubject().name());
                if (handle == null) {
                    logger.warn("business state assert subject {} not supported", assertion.getSubject().name());
                    // A single unsupported subject abandons the whole judgement and leaves the
                    // state unset, rather than marking it failed.
                    return;
                }
                // Once an assertion fails, later handlers are not run, but the loop still looks up
                // each later subject's handler and can return above.
                success = success && handle.doAssert(httpResponseData, assertion);
            }
            // YES only when every assertion held, otherwise NO.
            this.businessState = success ? BaseConstants.Flag.YES : BaseConstants.Flag.NO;
        } catch (Exception e) {
            // Any exception, including a null subject, is logged by message only and leaves
            // businessState as it was.
            logger.error("business state assert failed: {}", e.getMessage());
        }
    }

    /**
     * Fills bizInfo from the interface's custom log rule, a JSON object of name to JsonPath. The
     * paths read the document {"request": request payload, "response": response payload}, each
     * payload parsed as JSON where it is JSON, e.g. {"orderNo": "$.request.orderNo"}. A path that
     * finds nothing is left out.
     */
    public void setCustomLog(InterfaceServerDTO interfaceServer, InterfaceDTO anInterface,
                             RequestData<?> requestData, ResponseData<?> responseData, Logger logger) {
        // Without a rule, bizInfo is left untouched.
        if (StringUtils.isBlank(anInterface.getCustomLogRule())) {
            return;
        }
        try {
            // The rule must be a flat JSON object of string values; anything else fails here and
            // is logged by the outer catch.
            Map<String, String> rules = JsonUtils.getObjectMapper().readValue(anInterface.getCustomLogRule(), new TypeReference<Map<String, String>>() {
            });
            // Request and response sit under fixed keys, so one path can reach either side, e.g.
            // $.response.data.id.
            Map<String, Object> document = new HashMap<>(4);
            document.put("request", parsePayload(requestData == null ? null : requestData.getPayload()));
            document.put("response", parsePayload(responseData == null ? null : responseData.getPayload()));
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, String> rule : rules.entrySet()) {
                try {
                    // JsonPath reads the map tree directly. A missing path throws a
                    // JsonPathException, which is handled per rule so other rules still run.
                    Object value = JsonPath.read(document, rule.getValue());
                    // A path that resolves to null is left out as well.
                    if (value != null) {
                        values.put(rule.getKey(), value);
                    }
                } catch (JsonPathException e) {
                    logger.debug("custom log path {} not found", rule.getValue());
                }
            }
            // bizInfo is replaced wholesale, with an empty map when no path matched.
            this.bizInfo = values;
        } catch (Exception e) {
            logger.error("custom log rule of interface {} failed: {}", anInterface.getInterfaceCode(), e.getMessage());
        }
    }

    /**
     * 复制另一日志的自定义日志内容
     */
    @JsonIgnore
    public void setCustomLog(TraceLogDTO traceLog) {
        // A null source leaves bizInfo unchanged; otherwise the source's map is shared, not
        // copied. @JsonIgnore keeps Jackson from treating this one-argument overload as a
        // customLog property setter.
        if (traceLog != null) {
            this.bizInfo = traceLog.getBizInfo();
        }
    }

    private static Object parsePayload(Object payload) {
        // Only String payloads are parsed; maps and other objects pass through for JsonPath to
        // read as they are.
        if (payload instanceof String) {
            try {
                return JsonUtils.getObjectMapper().readValue((String) payload, Object.class);
            } catch (Exception e) {
                // Text that is not JSON stays a plain string, which a path such as $.request then
                // returns whole.
                return payload;
            }
        }
        return payload;
    }
}
