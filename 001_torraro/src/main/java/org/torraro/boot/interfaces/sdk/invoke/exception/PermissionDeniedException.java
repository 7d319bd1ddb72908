/*
 * Exception for an interface call that lacks permission, carrying a message code and its
 * parameters.
 */
package org.torraro.boot.interfaces.sdk.invoke.exception;

import io.pelnetro.core.exception.CommonException;

/**
 * 无接口调用权限
 */
public class PermissionDeniedException extends CommonException {

    private static final long serialVersionUID = 1L;

    public PermissionDeniedException(String code, Object... parameters) {
        super(code, parameters);
    }
}
