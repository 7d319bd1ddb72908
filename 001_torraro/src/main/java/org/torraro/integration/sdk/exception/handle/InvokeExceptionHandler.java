/*
 * Turns invocation failures into HTTP responses and normalizes exceptions before they propagate.
 * The two handlers are registered through controller advice and answer with status 200 and an
 * ExceptionResponse body, so callers must read the body rather than the status to detect an error.
 * The static doThrow always throws. It checks, in order, a CommonException that has a code, then a
 * MessageThrowable that opts in, then InvokeTargetException, and it wraps anything left in a plain
 * CommonException.
 */
package org.torraro.integration.sdk.exception.handle;

import com.google.common.base.Strings;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.exception.ExceptionResponse;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.torraro.core.message.MessageAccessor;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.torraro.integration.sdk.exception.MissRequiredParamsException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * <p>
 * 目标接口调用错误时的异常处理器
 * </p>
 */
@ControllerAdvice
public class InvokeExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeExceptionHandler.class);

    /**
     * 处理{@link MissRequiredParamsException}异常
     *
     * @param exception MissRequiredParamsException
     * @return ResponseEntity
     */
    @ExceptionHandler(MissRequiredParamsException.class)
    public ResponseEntity<ExceptionResponse> process(MissRequiredParamsException exception) {
        // MessageAccessor resolves the code and parameters to localized text, so the body holds
        // readable text rather than the raw code.
        ExceptionResponse er = new ExceptionResponse(MessageAccessor.getMessage(exception.getCode(),exception.getParameters()));
        return new ResponseEntity<>(er, HttpStatus.OK);
    }

    @ExceptionHandler(InvokeTargetException.class)
    public ResponseEntity<ExceptionResponse> processInvoke(InvokeTargetException exception){
        ExceptionResponse er = new ExceptionResponse(MessageAccessor.getMessage(exception.getCode()));
        // This is set after construction, so the root cause's message is what reaches the client;
        // getRootCauseMessage prefixes that message with the root exception's short class name.
        er.setMessage(ExceptionUtils.getRootCauseMessage(exception));
        return new ResponseEntity<>(er, HttpStatus.OK);
    }

    private void setDevException(ExceptionResponse er, Exception ex) {
        er.setException(ex.getMessage());
        er.setTrace(ex.getStackTrace());
        Throwable cause = ex.getCause();
        if (cause != null) {
            er.setThrowable(cause.getMessage(), cause.getStackTrace());
        }
    }

    public static void doThrow(Exception exception) {
        // An exception that already has a non-empty code is rethrown unchanged; one with a null or
        // empty code goes on to the later checks.
        if (exception instanceof CommonException && !Strings.isNullOrEmpty(((CommonException) exception).getCode())) {
            throw (CommonException) exception;
        }
        if (exception instanceof MessageThrowable && Boolean.TRUE.equals(((MessageThrowable) exception).isThrowableMessage())) {
            ((MessageThrowable) exception).doThrow(exception);
        }
        if (exception instanceof InvokeTargetException) {
            ((InvokeTargetException) exception).doThrow(exception);
        }
        throw new CommonException(exception);
    }

}
