package io.pelnetro.core.exception;

/**
 * Stand-in for the framework's coded exception: a message code with its parameters.
 */
public class CommonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final transient Object[] parameters;

    public CommonException(String code, Object... parameters) {
        super(code);
        this.code = code;
        this.parameters = parameters;
    }

    public CommonException(String code, Throwable cause, Object... parameters) {
        super(code, cause);
        this.code = code;
        this.parameters = parameters;
    }

    public CommonException(Throwable cause, Object... parameters) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = cause == null ? null : cause.getMessage();
        this.parameters = parameters;
    }

    public String getCode() {
        return code;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
