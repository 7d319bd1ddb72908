/*
 * Exception for a missing required parameter, carrying a message code and format parameters
 * through CommonException; InvokeExceptionHandler renders it as a localized response.
 */
package org.torraro.integration.sdk.exception;

import io.pelnetro.core.exception.CommonException;

import org.torraro.integration.sdk.exception.handle.MessageThrowable;

public class MissRequiredParamsException extends CommonException implements MessageThrowable {

    private static final long serialVersionUID = -841257570174651L;

    public MissRequiredParamsException(String code, Object... parameters) {
        super(code, parameters);
    }

    public MissRequiredParamsException(String code, Throwable cause, Object... parameters) {
        super(code, cause, parameters);
    }

    public MissRequiredParamsException(String code, Throwable cause) {
        super(code, cause);
    }

    public MissRequiredParamsException(Throwable cause, Object... parameters) {
        super(cause, parameters);
    }

    @Override
    public void doThrow(Exception exception) {
        // Rewraps any CommonException as this type, keeping its code and parameters and chaining
        // the original as the cause; any other input returns without throwing, so the caller
        // carries on.
        if (exception instanceof CommonException) {
            throw new MissRequiredParamsException(((CommonException) exception).getCode(), exception, ((CommonException) exception).getParameters());
        }
    }
}
