/*
 * Runs after every method carrying the Permission annotation returns normally and passes its
 * return value to the customize client's translateResult, unless CustomizeHelper reports that
 * translation is to be skipped for this call.
 */
package org.torraro.boot.customize.interceptor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class CustomizeAttributeAspect {
    public static final Logger logger = LoggerFactory.getLogger(CustomizeAttributeAspect.class);

    @Autowired
    private CustomizeClient customizeClient;

    @AfterReturning(value = "@annotation(io.pelnetro.swagger.annotation.Permission)", returning = "result")
    public Object aroundApi(JoinPoint point, Object result) throws Throwable {
        try {
            if (CustomizeHelper.isTranslateIgnore()) {
                return result;
            }
            return customizeClient.translateResult(result);
        } finally {
            // The reset sits in finally, so it runs after the early return, after a successful
            // translation and when translateResult throws.
            CustomizeHelper.resetTranslateIgnore();
        }
    }

}
