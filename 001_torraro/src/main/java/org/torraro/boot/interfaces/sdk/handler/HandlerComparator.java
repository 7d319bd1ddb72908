/*
 * Sorts param handlers in place by ascending getOrder. A null or empty list is left as is, and
 * List.sort keeps ties in their existing order.
 */
package org.torraro.boot.interfaces.sdk.handler;

import java.util.Comparator;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class HandlerComparator {

    public static void sortParamHandler(final List<ParamHandler> paramHandlers) {
        if (CollectionUtils.isEmpty(paramHandlers)) {
            return;
        }
        paramHandlers.sort(Comparator.comparing(ParamHandler::getOrder));
    }
}
