/*
 * Around advice for methods annotated with AppendableTraceLog: it switches LoggerDelegate capture
 * on or off for the thread according to the call's ConfigVO and runs the method. When tracing is
 * enabled it also builds a TraceLogDTO with request headers, keys, timing, result or error and the
 * captured mapping log lines, then hands it to traceLogAsyncSender. Parent invoke key, trace key
 * and batch number are read from the slf4j MDC to link the record into a call tree. Once capture
 * has been switched, LoggerDelegate.stopTrace runs in a finally block, and a successful result is
 * returned unchanged.
 */
package org.torraro.boot.interfaces.logging.aop;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.infra.utils.NetworkUtils;
import org.torraro.boot.interfaces.logging.LoggerDelegate;
import org.torraro.boot.interfaces.logging.annotation.AppendableTraceLog;
import org.torraro.boot.interfaces.logging.async.TraceLogAsyncSender;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDtlDTO;
import org.torraro.core.base.BaseConstants;
import org.slf4j.MDC;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 切面编程, 为 {@link AppendableTraceLog} 标记的方法开启LoggerDelegate日志追踪并记录调用流水
 *
 * @deprecated
 */
@Deprecated
@Order
@Aspect
public class AppendableTraceLogAspect {

    private final TraceLogAsyncSender traceLogAsyncSender;

    public AppendableTraceLogAspect(TraceLogAsyncSender traceLogAsyncSender) {
        this.traceLogAsyncSender = traceLogAsyncSender;
    }

    /**
     * The advised method must take the content to record as its first argument and a ConfigVO or
     * null as its second; any other shape fails with an exception that is wrapped below.
     */
    @Around("@annotation(appendableTraceLog)")
    public Object appendableTraceLogSwitch(ProceedingJoinPoint pjp, AppendableTraceLog appendableTraceLog) {
        try {
            Object[] args = pjp.getArgs();
            // With a null ConfigVO all three settings fall back: field mapping and trace logging
            // count as on and the tenant is DEFAULT_TENANT_ID. A null getter result falls back
            // too, since Optional.map turns it into an empty value.
            boolean isFieldMapping = Optional.ofNullable((ConfigVO) args[1]).map(config -> Objects.nonNull(config.getFieldMappingConfig())).orElse(Boolean.TRUE);
            boolean isEnableTraceMappingLogs = Optional.ofNullable((ConfigVO) args[1]).map(ConfigVO::getEnableTraceMappingLogs).orElse(Boolean.TRUE);
            Long organizationId = Optional.ofNullable((ConfigVO) args[1]).map(ConfigVO::getTenantId).orElse(BaseConstants.DEFAULT_TENANT_ID);
            String originContent = Optional.ofNullable(args[0]).map(Object::toString).orElse("");
            // 父级流程与接口invokeKey和traceKey
            String parentInvokeKey = Optional.ofNullable(MDC.get("invokeKey")).map(Objects::toString).orElse(null);
            String parentTraceKey = Optional.ofNullable(MDC.get("traceKey")).map(Objects::toString).orElse(null);
            String parentBatchNum = Optional.ofNullable(MDC.get("batchNum")).map(Objects::toString).orElse(null);
            try {
                // Switching before the branch means that when tracing is off the logger proxy also
                // stops buffering for the whole call.
                LoggerDelegate.fireTrace(isEnableTraceMappingLogs);
                if (!isEnableTraceMappingLogs) {
                    return pjp.proceed();
                } else {
                    TraceLogDTO traceLogDTO = new TraceLogDTO();
                    TraceLogDtlDTO traceLogDtlDTO = new TraceLogDtlDTO();
                    StopWatch stopWatch = new StopWatch();
                    stopWatch.start();
                    // The batch number is the parent's when present, else a new UUID; the level
                    // path appends the new trace key to the parent's, so parent p1 and new key t2
                    // give "p1|t2", and no parent gives just "t2".
                    try {
                        // 需要捕获REST请求头信息
                        if (RequestContextHolder.getRequestAttributes() != null) {
                            HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(
                                    RequestContextHolder.getRequestAttributes())).getRequest();
                            Map<String, Object> headerMaps = requestHeaders(request);
                            traceLogDTO.setRequestMethod(request.getMethod());
                            traceLogDTO.setRequestUrl(request.getRequestURL().toString());
                            traceLogDTO.setIp(NetworkUtils.getIpAddress(request));
                            // Header lookup ignores the case of the names the container reports.
                            // Values longer than 255 characters are abbreviated and end with
                            // "...".
                            traceLogDTO.setReferer(StringUtils.abbreviate(Optional.ofNullable(headerMaps.get("Referer")).orElse("").toString(), 255));
                            traceLogDTO.setUserAgent(StringUtils.abbreviate(Optional.ofNullable(headerMaps.get("User-Agent")).orElse("").toString(), 255));
                        }
                        // 调用Trace
                        // 租户ID
                        traceLogDTO.setTenantId(organizationId);
                        // 请求时间
                        traceLogDTO.setRequestTime(new Date());
                        // 批次号
                        traceLogDTO.setBatchNum(ObjectUtils.defaultIfNull(parentBatchNum, UUID.randomUUID().toString()));
                        // 接口TraceKey
                        traceLogDTO.setTraceKey(UUID.randomUUID().toString());
                        // 当前接口调用日志的上级流程实例Key
                        traceLogDTO.setInvokeKey(parentInvokeKey);
                        // 父级traceKey
                        traceLogDTO.setParentTraceKey(parentTraceKey);
                        // 接口调用流水Key树形结构
                        traceLogDTO.setTraceLevelPath(parentTraceKey == null ? traceLogDTO.getTraceKey() : parentTraceKey + "|" + traceLogDTO.getTraceKey());
                        // 调用来源
                        traceLogDTO.setSourceCode(appendableTraceLog.sourceCode());
                        // For sourceName "Order" this gives "Order-字段" when a field mapping config
                        // exists or no ConfigVO was passed, otherwise "Order-数据".
                        traceLogDTO.setSourceName(String.format("%s-%s", appendableTraceLog.sourceName(), isFieldMapping ? "字段" : "数据"));
                        traceLogDTO.setSourceType("PASS-THROUGH");
                        traceLogDTO.setSourceSystem("TORRARO");
                        // Success values are set before the call and overwritten only in the catch
                        // block, so the record reads success unless the method throws.
                        traceLogDTO.setResponseCode(String.valueOf(HttpStatus.OK.value()));
                        traceLogDTO.setResponseStatus("success");
                        // proceed method
                        Object result = pjp.proceed();
                        // 调用详细内容单独保存
                        traceLogDtlDTO.setReqBodyParam(originContent);
                        // A null result is stored as the string "null".
                        traceLogDtlDTO.setRespContent(Objects.toString(result));
                        // The captured lines are read here, before the outer finally calls
                        // stopTrace and discards them.
                        traceLogDtlDTO.setMappingTraceContent(LoggerDelegate.getMessage());
                        return result;
                    } catch (Throwable ex) {
                        traceLogDTO.setResponseCode(String.valueOf(HttpStatus.EXPECTATION_FAILED.value()));
                        traceLogDTO.setResponseStatus("fail");
                        traceLogDtlDTO.setErrorStack(ExceptionUtils.getStackTrace(ex));
                        traceLogDtlDTO.setReqBodyParam(originContent);
                        traceLogDtlDTO.setMappingTraceContent(LoggerDelegate.getMessage());
                        // The rethrown exception still passes through the finally below, so failed
                        // calls are recorded as well, and the outer catch then wraps it.
                        throw ex;
                    } finally {
                        stopWatch.stop();
                        traceLogDTO.setResponseTime(stopWatch.getTotalTimeMillis());
                        traceLogDTO.setTraceLogDtlDTO(traceLogDtlDTO);
                        // Runs on success and failure alike; the elapsed time covers header
                        // reading, field setting and the method call.
                        traceLogAsyncSender.asyncSendingTraceLog(organizationId, Collections.singletonList(traceLogDTO));
                    }
                }
            } finally {
                LoggerDelegate.stopTrace();
            }
        } catch (Throwable ex) {
            // Any failure, including one thrown by the advised method, surfaces as an
            // IllegalStateException. Its cause is the original exception itself.
            throw new IllegalStateException("switch logger delegate error, cause: ", ex);
        }
    }

    private Map<String, Object> requestHeaders(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        // The case-insensitive TreeMap keeps one entry per header name regardless of case, later
        // names overwriting earlier ones, and getHeader supplies only the first value of a
        // repeated header.
        Map<String, Object> headerMaps = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            headerMaps.put(headerName, request.getHeader(headerName));
        }
        return headerMaps;
    }
}
