/*
 * Unchecked exception for a payload conversion failure that keeps the underlying error as its
 * cause.
 */
package org.torraro.integration.sdk.exception;

/**
 * 报文转换异常
 */
public class ConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
