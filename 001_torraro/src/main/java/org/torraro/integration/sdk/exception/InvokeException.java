/*
 * Unchecked exception carrying either a code string or a wrapped cause.
 */
package org.torraro.integration.sdk.exception;

public class InvokeException extends RuntimeException{

    public InvokeException(String code) {
        super(code);
    }

    public InvokeException(Throwable e) {
        super(e);
    }

}
