/*
 * Joins ExternalInvokePointcut and ExternalInvokeAdvice into one Spring advisor bean, so proxies
 * that apply advisors run matching endpoint calls through the monitoring advice.
 */
package org.torraro.boot.interfaces.monitor.aop;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalInvokeAdvisor extends AbstractPointcutAdvisor {

    @Autowired
    private ExternalInvokePointcut pointcut;
    @Autowired
    private ExternalInvokeAdvice advice;

    @Override
    public Pointcut getPointcut() {
        return pointcut;
    }

    @Override
    public Advice getAdvice() {
        return advice;
    }

}
