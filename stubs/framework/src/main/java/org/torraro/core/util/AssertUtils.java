package org.torraro.core.util;

import io.pelnetro.core.exception.CommonException;

/**
 * Stand-in for the framework's assertions: a failed one throws a CommonException with the given message code.
 */
public final class AssertUtils {

    private AssertUtils() {
    }

    public static void notNull(Object object, String message, Object... parameters) {
        if (object == null) {
            throw new CommonException(message, parameters);
        }
    }
}
