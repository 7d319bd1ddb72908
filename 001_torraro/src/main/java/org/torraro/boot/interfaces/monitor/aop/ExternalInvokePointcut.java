/*
 * Selects the methods that ExternalInvokeAdvice wraps: a method matches when it is named invoke or
 * asyncInvoke and its target class implements ExternalMonitorEndpoint. As a static matcher it
 * looks only at the method and class, never at call arguments. The per-call checks on context and
 * request data are therefore left to the advice.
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
public class ExternalInvokePointcut extends StaticMethodMatcherPointcut {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalInvokePointcut.class);

    /**
     * 当且仅当下面2个条件都满足后执行advice操作
     *  条件如下:
     *  1.该对象是ExternalMonitorEndpoint的子类
     *  2.该方法名为invoke或者asyncInvoke
     *
     * @param method target method
     * @param targetClass the adviced instance class
     * @return 是否匹配
     */

    @Override
    public boolean matches(Method method, @NotNull Class<?> targetClass) {
        boolean isTargetMethod = StringUtils.equalsAny(method.getName(), "invoke", "asyncInvoke");
        boolean isAssignable = ExternalMonitorEndpoint.class.isAssignableFrom(targetClass);

        // A match is logged only at debug level.
        if (isTargetMethod && isAssignable && LOGGER.isDebugEnabled()) {
            LOGGER.debug("================ ExternalInvoke aop  {} @ {} ===============", method.getName(), targetClass);
        }

        return isAssignable && isTargetMethod;
    }

}
