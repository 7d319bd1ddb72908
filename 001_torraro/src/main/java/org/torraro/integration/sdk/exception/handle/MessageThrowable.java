/*
 * Lets an exception opt into rethrowing itself; by default it opts in and throws
 * error.invoke_target_api, wrapping the input.
 */
package org.torraro.integration.sdk.exception.handle;

import io.pelnetro.core.exception.CommonException;

public interface MessageThrowable {

    default Boolean isThrowableMessage() {
        return Boolean.TRUE;
    }

    default void doThrow(Exception exception) {
        throw new CommonException("error.invoke_target_api", exception);
    }

}
