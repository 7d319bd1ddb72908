/*
 * Wraps calls chosen by InternalInvokePointcut: builds a per-call ApiInvokeContext and platform
 * trace log, runs the target, and records the outcome. invoke sets the response-as-object flag and
 * builds the record, then hands off to doProceed. doProceed merges tracing headers into the
 * request argument, proceeds, and writes a copy of the response into the log as XML or JSON. Its
 * finally block stops trace capture, fills in durations, saves statistics and submits the log.
 * Failures are written into the trace detail by commonExceptionHandler and rethrown unchanged.
 */
package org.torraro.boot.interfaces.monitor.aop;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.torraro.boot.interfaces.infra.utils.XmlFormatUtil;
import org.torraro.boot.interfaces.logging.LoggerDelegate;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDtlDTO;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.constant.ApplicationCompositeStrategy;
import org.torraro.boot.interfaces.sdk.context.ExtraContextInitializer;
import org.torraro.boot.interfaces.sdk.context.ExtraContextInitializerManager;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.exception.PermissionDeniedException;
import org.torraro.boot.interfaces.sdk.util.XmlUtil;
import org.torraro.integration.sdk.properties.InvokeStatisticsProperties;
import org.torraro.interfaces.oauth.api.dto.InterfaceContextDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.xml.sax.SAXException;

/**
 * Registered as a bean so InternalInvokeAdvisor can inject it as its advice.
 */
@Component
public class InternalInvokeAdvice implements MethodInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(InternalInvokeAdvice.class);

    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private Environment environment;
    @Autowired
    private ExtraContextInitializerManager extraContextInitializerManager;
    @Autowired
    private InvokeStatisticsProperties invokeStatisticsProperties;
    /**
     * Falls back to "torraro-interface" when the property is absent, and is passed to
     * ApiInvokeContext.getInstance.
     */
    @Value("${torraro.service.interface.name:torraro-interface}")
    private String serviceName;

    @Override
    public Object invoke(MethodInvocation mi) throws Throwable {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("================= Entering Internal Aop Monitor ==================");
        }

        ApiInvokeContext invokeContext = ApiInvokeContext.getInstance(mi, environment, serviceName);
        try {
            // 标记调用方是否指定了响应类型，用于后续将响应内容转换为对象
            Class<?> responseType = invokeContext.getRequestPayloadDTO().getResponseType();
            ParameterizedTypeReference<?> parameterizedResponseType = invokeContext.getRequestPayloadDTO().getParameterizedResponseType();
            // True when either form of type is given, e.g. responseType null but a
            // ParameterizedTypeReference set still gives true.
            boolean responseTypeSetAndValid = responseType != null || parameterizedResponseType != null;
            // The flag is stored both in the static holder and on the context, so readers of
            // either see the same value.
            ApiInvokeContext.HITF_INVOKE_RESPONSE_PAYLOAD_AS_OBJECT.set(responseTypeSetAndValid);
            invokeContext.setInvokeResponsePayloadAsObject(responseTypeSetAndValid);

            ApiInvokeRecord apiInvokeRecord = buildApiInvokeRecord(invokeContext);
            invokeContext.setApiInvokeRecord(apiInvokeRecord);
            return doProceed(mi, apiInvokeRecord, invokeContext);
        } catch (Throwable throwable) {
            // Logged and rethrown as the same object, so the caller sees the original exception;
            // doProceed has already written it into the trace.
            LOGGER.error("external interface invoke error", throwable);
            throw throwable;
        } finally {

            // Objects.equals against Boolean.FALSE means a null indicator keeps the three holders
            // as well; only an explicit FALSE clears them.
            if (Objects.equals(Boolean.FALSE, invokeContext.getContextPreserveIndicator())) {
                ApiInvokeContext.HITF_INVOKE_TYPE.remove();
                ApiInvokeContext.HITF_OPERATE_SERVICE.remove();
                ApiInvokeContext.HITF_INVOKE_SOURCE_ID.remove();
            }
        }
    }

    /**
     * 构建API调用记录对象
     * 当前流程中，平台日志内容并未完全用该方法与内部构建，而是先后调用两个方法才算是最终完整。
     *
     * @param invokeContext invoke context instance
     * @return 构建平台调用记录
     */
    private ApiInvokeRecord buildApiInvokeRecord(ApiInvokeContext invokeContext) {
        InterfaceDTO anInterface = invokeContext.getAnInterface();
        InterfaceServerDTO interfaceServer = invokeContext.getInterfaceServer();
        RequestPayloadDTO payload = invokeContext.getRequestPayloadDTO();
        ApiInvokeRecord apiInvokeRecord = new ApiInvokeRecord();
        TraceLogDTO traceLogDTO = TraceLogDTO.buildPlatformLog(interfaceServer, anInterface,
                invokeContext,
                payload, objectMapper);

        // When a composite super invoke key exists it overrides the invoke key that
        // buildPlatformLog set; when it is null that key stays.
        String compositeSuperInvokeKey = invokeContext.getCompositeSuperInvokeKey();
        Optional.ofNullable(compositeSuperInvokeKey).ifPresent(traceLogDTO::setInvokeKey);
        apiInvokeRecord.setPlatformLog(traceLogDTO);
        return apiInvokeRecord;
    }

    /**
     * Returns the target's response. On failure the exception is recorded and rethrown, and the
     * finally block still submits statistics and, when tracing is on, the log.
     */
    private ResponsePayloadDTO doProceed(MethodInvocation mi, ApiInvokeRecord responseRecord, ApiInvokeContext invokeContext) throws Throwable {

        TraceLogDTO platformLog = responseRecord.getPlatformLog();
        InterfaceOperateService interfaceOperateService = invokeContext.getInterfaceOperateService();
        // Taken before header merging and proceed, so the response time also covers response
        // serialization into the log.
        long remoteStartTime = System.currentTimeMillis();
        ResponsePayloadDTO resp;
        // build interfaceContext
        LoggerDelegate.fireTrace(invokeContext.needLogTrace());
        InterfaceContextDTO interfaceContextDTO = this.buildInterfaceContext(invokeContext);

        // Turns the SDK logger's memory capture on or off per call; closeMemoryLog in the finally
        // block ends it on every path.
        org.torraro.boot.interfaces.sdk.log.LoggerDelegate.getSington().needLog(invokeContext.needLogTrace());
        try {
            // invoke remote return response
            String compositeSuperInvokeKey = invokeContext.getCompositeSuperInvokeKey();
            platformLog.setRequestTime(new Date());
            // bind H-Invoke-* params to request's header info
            buildExtraParamMap(mi, platformLog, invokeContext);
            resp = (ResponsePayloadDTO) mi.proceed();
            // With tracing off the response is returned untouched, but the finally block still
            // runs: durations are set and statistics saved, while the log is not submitted.
            if (!invokeContext.needLogTrace()) {
                return resp;
            }
            // A null response throws NullPointerException here, which the generic catch then
            // records as a failure.
            Objects.requireNonNull(resp).setInterfaceContext(interfaceContextDTO);

            // Uses the composite key when it is non-blank, otherwise the platform log's own invoke
            // key.
            resp.setInvokeKey(StringUtils.defaultIfBlank(compositeSuperInvokeKey, platformLog.getInvokeKey()));
            resp.setTraceKey(platformLog.getTraceKey());
            // 批次号
            resp.setBatchNum(platformLog.getBatchNum());
            // Numeric HTTP status as text, e.g. status 200 gives "200".
            platformLog.setResponseCode(String.valueOf(resp.getStatusCode().value()));
            platformLog.setResponseStatus("success");

            // copyProperties is a shallow copy, so clearing payloadBytes on the copy leaves the
            // returned response unchanged.
            ResponsePayloadDTO respCopy = new ResponsePayloadDTO();
            BeanUtils.copyProperties(resp, respCopy);
            // 日志中不记录原始字节内容
            respCopy.setPayloadBytes(null);
            String responseContent;
            // TEXT_XML's subtype is "xml", so any media type containing it, e.g.
            // "application/soap+xml", takes this branch, but only if Jackson's XmlMapper is on the
            // classpath; a null media type becomes "" and goes to JSON.
            if (Strings.nullToEmpty(respCopy.getMediaType()).toLowerCase()
                    .contains(MediaType.TEXT_XML.getSubtype())
                    && ClassUtils.isPresent("com.fasterxml.jackson.dataformat.xml.XmlMapper",
                    InternalInvokeAdvice.class.getClassLoader())) {
                responseContent = XmlUtil.toXml(respCopy);
                Document document = parseXml(responseContent);
                Element rootElement = document.getRootElement();
                Element payloadElement = rootElement.element("payload");
                Element bodyElement = rootElement.element("body");
                // A payload that parses as XML is embedded as a child element, so the log shows
                // nested XML instead of escaped text, and body is dropped; otherwise a non-null
                // body is renamed to payload; if neither holds, both stay as serialized.
                if (isXml(respCopy.getPayload())) {
                    payloadElement.setText("");
                    payloadElement.add(parseXml(respCopy.getPayload()).getRootElement());
                    rootElement.remove(bodyElement);
                } else if (resp.getBody() != null) {
                    // 如果 payload 非正常可以解析的 xml 且 body 有值，那么将 body 做为 payload 字段填充
                    rootElement.remove(payloadElement);
                    bodyElement.setQName(new QName("payload"));
                }
                // Pretty-prints the edited document with the UTF-8 charset name.
                responseContent = XmlFormatUtil.formatXml(document, StandardCharsets.UTF_8.name());
            } else {
                responseContent = objectMapper.writeValueAsString(respCopy);
                // 如果 body 有值，那么将 body 做为 payload 字段填充
                if (resp.getBody() != null) {
                    // JsonPath moves body's value under payload and nulls body, e.g.
                    // {"payload":"x","body":{"a":1}} becomes {"payload":{"a":1},"body":null}.
                    DocumentContext context = JsonPath.parse(responseContent);
                    context.set("$.payload", context.read("$.body", new Predicate[0]), new Predicate[0]);
                    context.set("$.body", null, new Predicate[0]);
                    responseContent = context.jsonString();
                }
            }
            platformLog.getTraceLogDtlDTO().setRespContent(responseContent);
            // Set first and then appended, so the SDK logger's captured text follows the trace
            // delegate's message.
            platformLog.getTraceLogDtlDTO().setMappingTraceContent(LoggerDelegate.getMessage());

            platformLog.getTraceLogDtlDTO()
                    .appenderMappingTraceContent(org.torraro.boot.interfaces.sdk.log.LoggerDelegate.getSington().getLog());
        } catch (PermissionDeniedException e1) {
            commonExceptionHandler(platformLog, invokeContext, e1);
            throw e1;
        } catch (Exception e) {
            commonExceptionHandler(platformLog, invokeContext, e);
            throw e;
        } finally {
            org.torraro.boot.interfaces.sdk.log.LoggerDelegate.getSington().closeMemoryLog();
            LoggerDelegate.stopTrace();
            // Elapsed milliseconds, e.g. a start of 1000 and a current time of 1250 give 250.
            platformLog.setResponseTime(System.currentTimeMillis() - remoteStartTime);
            // Copies the third-party log's key value when a third-party log was attached during
            // proceed.
            if (Objects.nonNull(responseRecord.getThirdPartyLog())) {
                platformLog.setInvokeKeyValue(responseRecord.getThirdPartyLog().getInvokeKeyValue());
            }
            if (responseRecord.getPlatformLog().getResponseTime() != null) {
                interfaceContextDTO.setPlatformInvokeDuration(responseRecord.getPlatformLog().getResponseTime());
            }
            if (Objects.nonNull(responseRecord.getThirdPartyLog())
                    && Objects.nonNull(responseRecord.getThirdPartyLog().getResponseTime())) {
                interfaceContextDTO.setThirdPartyInvokeDuration(responseRecord.getThirdPartyLog().getResponseTime());
            }
            // Runs whenever statistics are enabled, whatever the trace setting and whether the
            // call failed.
            if (invokeStatisticsProperties.getEnabled()) {
                interfaceOperateService.saveInvokeStatistics(responseRecord.getTraceLogList());
            }
            if(invokeContext.needLogTrace()) {
                // Clears the detail of both logs before submission, so only the summary fields are
                // saved.
                if(invokeContext.noNeedDetailTrace()){
                    responseRecord.getPlatformLog().getTraceLogDtlDTO().clear();
                    if (Objects.nonNull(responseRecord.getThirdPartyLog())) {
                        responseRecord.getThirdPartyLog().getTraceLogDtlDTO().clear();
                    }
                }
                // The record taken from the context is the same object as responseRecord, because
                // invoke set it before calling this method.
                interfaceOperateService.asyncSaveLogAndAlert(invokeContext.getApiInvokeRecord(), invokeContext);
            }
        }
        // Reached only on success, since every catch rethrows.
        return resp;
    }

    /**
     * Builds a 500 response only to serialize it into the log; it is not returned, and the caller
     * rethrows the original exception.
     */
    private void commonExceptionHandler(TraceLogDTO platformLog, ApiInvokeContext invokeContext, Throwable e1)
            throws Throwable {
        ResponsePayloadDTO resp;
        resp = new ResponsePayloadDTO(HttpStatus.INTERNAL_SERVER_ERROR)
                .setStatus(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()));
        resp.setInvokeKey(platformLog.getInvokeKey());
        resp.setTraceKey(platformLog.getTraceKey());
        // 批次号
        resp.setBatchNum(platformLog.getBatchNum());
        resp.setInterfaceContext(this.buildInterfaceContext(invokeContext));
        TraceLogDtlDTO traceLogDtlDTO = platformLog.getTraceLogDtlDTO();

        // 请求参数尚未记录时补充初始化日志明细
        if (StringUtils.isEmpty(traceLogDtlDTO.getReqBodyParam())) {
            // Fills the request details when the failure came before they were recorded, so the
            // log still shows what was sent.
            traceLogDtlDTO.initLogDtl(invokeContext.getRequestPayloadDTO(), objectMapper);
        }

        platformLog.setResponseCode(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()));
        platformLog.setResponseStatus("fail");
        traceLogDtlDTO.setRespContent(objectMapper.writeValueAsString(resp));
        // Stores the root cause's stack trace, not the outer wrapper's.
        traceLogDtlDTO.setErrorStack(ApiInvokeContext.getRootCauseStackTrace(e1));
    }

    /**
     * 构建InterfaceContextDTO
     *
     * @param apiInvokeContext api invoke context instance
     * @return InterfaceContextDTO
     */
    private InterfaceContextDTO buildInterfaceContext(ApiInvokeContext apiInvokeContext) {

        // A null context yields an empty InterfaceContextDTO with no extra context and no
        // initializers run.
        if (Objects.isNull(apiInvokeContext)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Current Context Cannot Find apiInvokeContext, Maybe a Permission Public Interface Invoking?");
            }
            return InterfaceContextDTO.Builder.builder().build();
        }

        // Namespace, server and interface codes come from the context; the extra-context map
        // starts empty with capacity 8.
        InterfaceContextDTO interfaceContextDTO = InterfaceContextDTO.Builder.builder()
                .extraContext(new HashMap<>(8))
                .namespace(apiInvokeContext.getNamespace())
                .serverCode(apiInvokeContext.getServerCode())
                .interfaceCode(apiInvokeContext.getInterfaceCode())
                .build();

        /*
         * 添加附加信息
         */
        Collection<ExtraContextInitializer> initializers = extraContextInitializerManager.getAllInitializers();
        // Every initializer writes into the same map in the order getAllInitializers returns them,
        // so a later one can overwrite an earlier one's key.
        for (ExtraContextInitializer initializer : initializers) {
            initializer.initialize(interfaceContextDTO.getExtraContext());
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Interface Authorization InterfaceContextDTO {}", interfaceContextDTO);
        }

        return interfaceContextDTO;
    }

    /**
     * 添加H-Invoke-Key到requestDto's header里面
     *
     * @param mi methodInvocation instance
     */
    private void buildExtraParamMap(MethodInvocation mi, TraceLogDTO internalLog, ApiInvokeContext apiInvokeContext) {
        // Only the first RequestPayloadDTO argument is used; if there is none, the request is left
        // as is.
        Object[] args = mi.getArguments();
        RequestPayloadDTO requestPayloadDTO = null;
        for (Object arg : args) {
            if (arg instanceof RequestPayloadDTO) {
                requestPayloadDTO = (RequestPayloadDTO) arg;
                break;
            }
        }
        if (Objects.nonNull(requestPayloadDTO)) {
            HashMap<String, String> mergedHeaderParamMap = new HashMap<>();
            // 被组合服务需要补充 H-Invoke-Composite-Policy 的请求头
            String superCompositeInvokeKey = apiInvokeContext.getCompositeSuperInvokeKey();
            if (StringUtils.isNotBlank(superCompositeInvokeKey)) {
                // Added only when a non-blank composite super invoke key exists; otherwise the
                // header is absent.
                mergedHeaderParamMap.put("H-Invoke-Composite-Policy", ApplicationCompositeStrategy.FANOUT.name());
            }
            mergedHeaderParamMap.put("H-Invoke-Key", internalLog.getInvokeKey());
            mergedHeaderParamMap.put("H-Invoke-Source-Type", apiInvokeContext.getInvokeType());
            //业务方自己设置的请求头
            Optional.ofNullable(requestPayloadDTO.getHeaderParamMap()).ifPresent(mergedHeaderParamMap::putAll);
            // Replaces the map on the argument object itself, so the target sees the merged
            // headers when proceed runs.
            requestPayloadDTO.setHeaderParamMap(mergedHeaderParamMap);
        }
    }

    /**
     * 用xml解析判断确定是否为xml格式
     *
     * @param content 响应内容主题
     * @return true 根据解析结果
     */
    private boolean isXml(String content) {
        // Any parse failure, including a null content (StringReader rejects null), gives false.
        try {
            parseXml(content);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static Document parseXml(String text) throws DocumentException, SAXException {
        // Creates a new reader on each call; the features turn off external general and parameter
        // entities and external DTD loading, so only the given text is parsed.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }
}
