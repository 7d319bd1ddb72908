package io.pelnetro.core.exception;

import org.torraro.core.message.Message;

/**
 * Stand-in for the framework's error body: failed flag, code and message, plus optional developer details.
 */
public class ExceptionResponse {

    private boolean failed = true;
    private String code;
    private String message;
    private String type;
    private String exception;
    private StackTraceElement[] trace;
    private String throwable;
    private StackTraceElement[] throwableTrace;

    public ExceptionResponse(Message message) {
        this.code = message.getCode();
        this.message = message.getDesc();
        this.type = message.getType();
    }

    public boolean getFailed() {
        return failed;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public StackTraceElement[] getTrace() {
        return trace;
    }

    public void setTrace(StackTraceElement[] trace) {
        this.trace = trace;
    }

    public String getThrowable() {
        return throwable;
    }

    public StackTraceElement[] getThrowableTrace() {
        return throwableTrace;
    }

    public void setThrowable(String throwable, StackTraceElement[] throwableTrace) {
        this.throwable = throwable;
        this.throwableTrace = throwableTrace;
    }
}
