package org.torraro.integration.sdk.exception;

import io.pelnetro.core.exception.CommonException;

import org.torraro.integration.sdk.exception.handle.MessageThrowable;

/**
 * 目标接口(服务)调用异常, 保留目标的原始异常作为cause
 */
public class InvokeTargetException extends CommonException implements MessageThrowable {

    private static final long serialVersionUID = 1L;

    public InvokeTargetException(String code, Throwable cause) {
        super(code, cause);
    }

    /**
     * Rethrows an InvokeTargetException as it is, so the advice answering this type sees it; any
     * other exception is wrapped under this one's code.
     */
    @Override
    public void doThrow(Exception exception) {
        if (exception instanceof InvokeTargetException) {
            throw (InvokeTargetException) exception;
        }
        throw new InvokeTargetException(getCode(), exception);
    }
}
