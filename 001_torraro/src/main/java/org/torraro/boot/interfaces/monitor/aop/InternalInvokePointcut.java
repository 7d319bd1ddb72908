/*
 * Chooses the methods the monitoring advice wraps: a method matches only when its name is invoke,
 * asyncInvoke or callApplicationInstInvoker and its target class implements
 * InternalMonitorEndpoint. Matching is static, by method and class, never by runtime arguments, so
 * an invoke method on a class without that interface is not wrapped.
 */
package org.torraro.boot.interfaces.monitor.aop;

import java.lang.reflect.Method;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.stereotype.Component;

@Component
public class InternalInvokePointcut extends StaticMethodMatcherPointcut {
    private static final Logger LOGGER = LoggerFactory.getLogger(InternalInvokePointcut.class);

    @Override
    public boolean matches(Method method, @NotNull Class<?> targetClass) {
        boolean isTargetMethod = StringUtils.equalsAny(method.getName(), "invoke", "asyncInvoke", "callApplicationInstInvoker");
        boolean isAssignable = InternalMonitorEndpoint.class.isAssignableFrom(targetClass);

        if(isTargetMethod && isAssignable && LOGGER.isDebugEnabled()) {
            LOGGER.debug("================ InternalInvoke aop  {} @ {} ===============", method.getName(), targetClass);
        }

        return isAssignable && isTargetMethod;
    }
}
