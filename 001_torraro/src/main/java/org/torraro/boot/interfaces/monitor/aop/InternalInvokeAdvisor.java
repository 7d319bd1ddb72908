/*
 * Pairs InternalInvokePointcut with InternalInvokeAdvice as one advisor bean, so every method the
 * pointcut matches is wrapped by the advice's invoke; both parts are injected and returned as they
 * are.
 */
package org.torraro.boot.interfaces.monitor.aop;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InternalInvokeAdvisor extends AbstractPointcutAdvisor {

    @Autowired
    private InternalInvokeAdvice advice;
    @Autowired
    private InternalInvokePointcut pointcut;

    @Override
    public Pointcut getPointcut() {
        return pointcut;
    }

    @Override
    public Advice getAdvice() {
        return advice;
    }
}
