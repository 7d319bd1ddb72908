/*
 * Intercepts calls to external interfaces made for a platform invocation and records a third-party
 * trace log for each call. invoke takes the request data and invoke context from the arguments and
 * runs the target through invokeInterface. When the interface has assertion JSON whose assertions
 * all hold for the response, it calls retry, which invokes the target again through
 * guava-retrying. On success the log is filled from the response; on any throwable,
 * commonExceptionHandler fills it as a failure and the throwable is rethrown. The finally block
 * completes the log in both cases and links it to the platform log and the ApiInvokeRecord held by
 * the context.
 */
package org.torraro.boot.interfaces.monitor.aop;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import io.pelnetro.core.exception.CommonException;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.utils.BizInfoUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDtlDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.invoke.exception.PermissionDeniedException;
import org.torraro.boot.interfaces.sdk.listener.InterfaceRetryListener;
import org.torraro.core.util.Results;
import org.torraro.integration.sdk.domain.RequestApiContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeException;
import org.torraro.starter.interfaces.assertion.HttpAssertHandle;
import org.torraro.starter.interfaces.assertion.HttpAssertHandleContainer;
import org.torraro.starter.interfaces.assertion.model.HttpAssertion;
import org.torraro.starter.interfaces.assertion.model.HttpResponseData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * 外部接口调用监控拦截器，记录第三方调用日志并按断言重试
 */
@Component
public class ExternalInvokeAdvice implements MethodInterceptor {

    private static final Logger log = org.slf4j.LoggerFactory.getLogger(ExternalInvokeAdvice.class);

    /**
     * Serializes the request headers, the request and the response into the detail strings of the
     * log.
     */
    private final ObjectMapper objectMapper;

    @Autowired
    public ExternalInvokeAdvice(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        final boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled) {
            log.debug("================== Entering External Aop Monitor ===================");
        }

        RequestData<?> requestData = null;
        ApiInvokeContext apiInvokeContext = null;

        // The first RequestApiContext argument supplies both values and ends the scan. Otherwise
        // separate ApiInvokeContext and RequestData arguments are picked up, and a later argument
        // of the same type replaces an earlier one.
        for (Object o : methodInvocation.getArguments()) {
            if (o instanceof RequestApiContext) {
                apiInvokeContext = ((RequestApiContext) o).getApiInvokeContext();
                requestData = ((RequestApiContext) o).getRequestData();
                break;
            }

            if (o instanceof ApiInvokeContext) {
                apiInvokeContext = (ApiInvokeContext) o;
            }

            if (o instanceof RequestData) {
                requestData = (RequestData) o;
            }
        }

        // Request data is required even for calls that are not monitored. Without it an
        // IllegalArgumentException is thrown before the target runs, which is why the code below
        // can use requestData without null checks.
        Optional.ofNullable(requestData)
                .orElseThrow(IllegalArgumentException::new);

        // 只允许平台端系统调用的接口才进行拦截
        if (apiInvokeContext == null || apiInvokeContext.getApiInvokeRecord() == null) {
            // Without a context or record there is no platform log to attach to, so the call runs
            // unrecorded.
            log.info("do not intercept external invoke");
            return methodInvocation.proceed();
        }

        Class<?> responseType = apiInvokeContext.getRequestPayloadDTO().getResponseType();
        ParameterizedTypeReference<?> parameterizedResponseType = apiInvokeContext.getRequestPayloadDTO().getParameterizedResponseType();
        // The response counts as an object payload when either a plain class or a parameterized
        // type was requested. The flag is stored in the static holder and on the context before
        // the target runs, so it can be read during the call.
        boolean responseTypeSetAndValid = responseType != null || parameterizedResponseType != null;
        ApiInvokeContext.HITF_INVOKE_RESPONSE_PAYLOAD_AS_OBJECT.set(responseTypeSetAndValid);
        apiInvokeContext.setInvokeResponsePayloadAsObject(responseTypeSetAndValid);

        ApiInvokeRecord apiInvokeRecord = apiInvokeContext.getApiInvokeRecord();
        final InterfaceServerDTO interfaceServer = apiInvokeContext.getInterfaceServer();
        final InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // The platform log already on the record is the parent the third-party log is built from,
        // and it is updated again in finally.
        final TraceLogDTO platformLog = apiInvokeRecord.getPlatformLog();
        // build thirdPartyLog
        final TraceLogDTO thirdPartyLog = TraceLogDTO.buildThirdPartyLog(
                interfaceServer,
                interfaceDTO,
                apiInvokeContext.getInvokeType(),
                platformLog,
                apiInvokeContext
        );

        // The start time is taken before the target runs, so the response time set in finally
        // covers retries, retry waits and log assembly as well as the call itself.
        long invokeStartTime = System.currentTimeMillis();
        Date invokeStartDate = new Date(invokeStartTime);

        try {
            thirdPartyLog.setRequestTime(invokeStartDate);

            // 调用真实接口
            ResponseData<?> responseData = invokeInterface(methodInvocation);
            // Assertions describe when a response needs another attempt: the call is repeated only
            // if every parsed assertion holds, and a missing or empty assertion list keeps the
            // first response. An assertion whose subject has no handler throws CommonException
            // here, which is then handled as a failed invocation.
            if (StringUtils.isNotEmpty(interfaceDTO.getAssertJson())) {
                List<HttpAssertion> assertions = JSONArray.parseArray(interfaceDTO.getAssertJson(), HttpAssertion.class);
                if (CollectionUtils.isNotEmpty(assertions)) {
                    // This effectively final copy lets the lambda read the first response even
                    // though responseData may be reassigned below.
                    ResponseData<?> finalResponseData = responseData;
                    boolean isNeedRetry = assertions.stream().allMatch(doAssert -> doAssert(doAssert, finalResponseData));
                    if (isNeedRetry) {
                        // The retried response replaces the first one and is the one logged and
                        // returned. If the retries give up, RetryException or ExecutionException
                        // goes to the catch blocks below.
                        responseData = retry(interfaceDTO, methodInvocation, apiInvokeContext);
                    }
                }
            }
            final ResponseData<?> responseDataCopy = ResponseData.newBuilder(responseData).build();
            responseDataCopy.setPayloadBytes(null);

            // 响应内容
            thirdPartyLog.setResponseStatus("success");
            // 业务标识
            thirdPartyLog.businessState(interfaceDTO, responseData, log);
            // 组装自定义日志内容
            thirdPartyLog.setCustomLog(interfaceServer, interfaceDTO, requestData, responseData, log);
            // 响应码
            thirdPartyLog.setResponseCode(Objects.toString(Results.success(responseData).getStatusCode().value()));
            // details
            final TraceLogDtlDTO traceLogDtlDTO = thirdPartyLog.getTraceLogDtlDTO();
            // 替换成客户端真实请求参数
            RequestData<?> thirdPartyRequest = Objects.nonNull(requestData.getThirdPartyRequest()) ? requestData.getThirdPartyRequest() : requestData;
            // Headers are stored apart from the serialized request object. A Jackson failure here
            // leaves the success path and is recorded as a failure by the catch below.
            traceLogDtlDTO.setReqHeaderParam(objectMapper.writeValueAsString(thirdPartyRequest.getHeaders()));
            traceLogDtlDTO.setReqBodyParam(objectMapper.writeValueAsString(thirdPartyRequest));
            // 响应数据
            final ResponseData.Builder<?> builder = ResponseData.newBuilder(responseData);
            // The logged content is built from responseData with its headers set to the
            // third-party response headers.
            builder.headers(responseData.getThirdPartyHeaders());
            traceLogDtlDTO.setRespContent(objectMapper.writeValueAsString(builder.build()));
            return responseData;
        } catch (PermissionDeniedException e1) {
            // Both catch paths record the failure the same way and rethrow the original throwable,
            // so callers see the target's own exception.
            commonExceptionHandler(thirdPartyLog, requestData, apiInvokeContext, e1);
            throw e1;
        } catch (Throwable e) {
            commonExceptionHandler(thirdPartyLog, requestData, apiInvokeContext, e);
            throw e;
        } finally {
            // This runs on success and on failure. The request method is taken from the
            // third-party request when one is attached, else from the platform request, and it is
            // set only when the platform request has a method.
            if (requestData.getHttpMethod() != null){
                thirdPartyLog.setRequestMethod(StringUtils.defaultString(Optional.ofNullable(requestData.getThirdPartyRequest()).map(s -> s.getHttpMethod().name()).orElse(null), requestData.getHttpMethod().name()));
            }
            // group、interface唯一键、业务键及业务参数
            thirdPartyLog.setInvokeKeyValue(
                    BizInfoUtils.merge(requestData.getInvokeKeyValue(), thirdPartyLog.getBizInfo(), objectMapper)
            );

            thirdPartyLog.setAsyncFlag(interfaceDTO.getAsyncFlag());
            // 记录响应时间
            thirdPartyLog.setResponseTime(System.currentTimeMillis() - invokeStartTime);
            // The custom log and business state are copied back to the platform log, and the
            // third-party log is attached to the record, for both outcomes, so a later reader of
            // the ApiInvokeRecord sees the result of this call.
            platformLog.setCustomLog(thirdPartyLog);
            platformLog.setBusinessState(thirdPartyLog.getBusinessState());
            apiInvokeRecord.setThirdPartyLog(thirdPartyLog);
        }
    }

    /**
     * Fills the third-party log for a failed call. The detail gets the root-cause stack trace and
     * an empty serialized response, and the custom log fields are built against that empty
     * response. The status is fail with code 500 whatever the actual error was.
     */
    private void commonExceptionHandler(TraceLogDTO thirdPartyLog, RequestData<?> requestData, ApiInvokeContext apiInvokeContext, Throwable e1) throws Throwable {
        final ResponseData<?> responseData = ResponseData.newBuilder().build();
        final InterfaceServerDTO interfaceServer = apiInvokeContext.getInterfaceServer();
        final InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        final TraceLogDtlDTO traceLogDtlDTO = thirdPartyLog.getTraceLogDtlDTO();
        traceLogDtlDTO.setErrorStack(ApiInvokeContext.getRootCauseStackTrace(e1));
        traceLogDtlDTO.setRespContent(objectMapper.writeValueAsString(responseData));
        // 替换成客户端真实请求参数
        RequestData<?> thirdPartyRequest = Objects.nonNull(requestData.getThirdPartyRequest()) ? requestData.getThirdPartyRequest() : requestData;
        traceLogDtlDTO.setReqHeaderParam(objectMapper.writeValueAsString(thirdPartyRequest.getHeaders()));
        traceLogDtlDTO.setReqBodyParam(objectMapper.writeValueAsString(thirdPartyRequest));
        // 组装自定义日志内容
        thirdPartyLog.setCustomLog(interfaceServer, interfaceDTO, requestData, responseData, log);
        // 响应码
        thirdPartyLog.setResponseStatus("fail");
        thirdPartyLog.setResponseCode(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()));
    }

    /**
     * Runs the intercepted method and returns its ResponseData rebuilt with a duration measured
     * around proceed alone, for example 120 when proceed takes 120 ms. The target must return
     * ResponseData or the cast fails. It is used for the first call and for every retry attempt,
     * so each attempt gets its own duration.
     */
    private ResponseData<?> invokeInterface(MethodInvocation methodInvocation) throws Throwable {
        long startTime = System.currentTimeMillis();
        ResponseData<?> responseData;
        responseData = (ResponseData<?>) methodInvocation.proceed();
        return ResponseData.newBuilder(responseData).duration(System.currentTimeMillis() - startTime).build();
    }

    /**
     * 断言
     *
     * @param assertion    断言实体类
     * @param responseData 第三方请求回的response
     * @return 响应是否满足断言
     */
    private boolean doAssert(HttpAssertion assertion, ResponseData<?> responseData) {
        // Handlers are looked up by the name of the assertion subject, and a subject without a
        // registered handler raises an error instead of counting as a non-match.
        HttpAssertHandle httpAssertHandle = HttpAssertHandleContainer.getHttpAssertHandle(assertion.getSubject().name());
        if (Objects.isNull(httpAssertHandle)) {
            log.debug(String.format("(%s) Subject Retry Assert Handle Not Supported", (assertion.getSubject().name())));
            throw new CommonException(assertion.getSubject().name() + " Subject Retry Assert Handle Not Supported");
        }
        // The handler sees status, message, payload, headers and duration, so an assertion can
        // test any of them, including the duration set by invokeInterface.
        HttpResponseData<?> httpResponseData = new HttpResponseData<>(responseData.getStatus(),
                responseData.getMessage(), responseData.getPayload(), responseData.getHeaders(), responseData.getDuration());
        return httpAssertHandle.doAssert(httpResponseData, assertion);
    }

    /**
     * 根据接口配置进行断言筛选
     * 断言过后符合的进行重试，直到满足条件或者重试次数到达上限次数为止
     *
     * @param interfaceDTO     接口配置
     * @param methodInvocation 被切的目标方法
     * @param apiInvokeContext 接口上下文
     */
    @SuppressWarnings("unchecked")
    private ResponseData retry(InterfaceDTO interfaceDTO, MethodInvocation methodInvocation,
                               ApiInvokeContext apiInvokeContext) throws ExecutionException, RetryException {

        boolean debugEnabled = log.isDebugEnabled();
        // Unset retry settings default to 1, which means one attempt and a one-second wait. For
        // example, with retryTimes 3 and retryInterval 2 the target runs at most three more times
        // after the first call, with 2 seconds between attempts. The Long is narrowed with
        // intValue.
        Long retryTimes = interfaceDTO.getRetryTimes() == null ? 1L : interfaceDTO.getRetryTimes();
        Long retryInterval = interfaceDTO.getRetryInterval() == null ? 1L : interfaceDTO.getRetryInterval();
        // Callable only allows Exception, so any Throwable from the target is wrapped in
        // InvokeException, which retryIfException then treats as retryable.
        Callable<ResponseData> task = () -> {
            try {
                return invokeInterface(methodInvocation);
            } catch (Throwable throwable) {
                throw new InvokeException(throwable);
            }
        };
        RetryerBuilder retryerBuilder = RetryerBuilder.newBuilder();
        if (StringUtils.isNotEmpty(interfaceDTO.getAssertJson())) {
            // 断言
            List<HttpAssertion> assertions = JSONArray.parseArray(interfaceDTO.getAssertJson(), HttpAssertion.class);
            // A result is retried under the same rule as the first check: only when the list is
            // non-empty and every assertion holds. An empty list accepts the first result.
            retryerBuilder.retryIfResult((Object o) -> {
                ResponseData responseData = (ResponseData) o;
                return CollectionUtils.isNotEmpty(assertions) && assertions.stream().allMatch(doAssert -> doAssert(doAssert, responseData));
            });
        }
        // Every exception from the task counts as retryable. The stop, wait and listener settings
        // apply to both exception and result retries, and InterfaceRetryListener receives the
        // invoke context for each attempt.
        retryerBuilder.retryIfException()
                .withStopStrategy(StopStrategies.stopAfterAttempt(retryTimes.intValue()))
                .withWaitStrategy(WaitStrategies.fixedWait(retryInterval, TimeUnit.SECONDS))
                .withRetryListener(new InterfaceRetryListener(apiInvokeContext));
        Retryer<ResponseData> retryer = retryerBuilder.build();
        ResponseData responseData = null;
        try {
            // guava-retrying throws RetryException when the stop strategy ends the attempts, and
            // ExecutionException when an attempt fails with an exception it does not retry. Both
            // are logged at debug and rethrown.
            responseData = retryer.call(task);
        } catch (ExecutionException e) {
            if (debugEnabled) {
                log.debug("===========invoke actual interface  ============", e);
            }
            throw e;
        } catch (RetryException e) {
            if (debugEnabled) {
                log.debug("===========invoke actual interface, retry many times, there is still a error ============", e);
            }
            throw e;
        }
        return responseData;
    }
}
