/*
 * Reuses the external-API calling logic of AbstractExternalApiInvoker unchanged and only reports
 * EXTERNAL as its target type, which binds that inherited path to this service category.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.invoke.category.abstracts.AbstractExternalApiInvoker;
import org.springframework.stereotype.Service;

/**
 * 外部接口调用器(对外接口)
 */
@Service
public class ExternalApiInvoker extends AbstractExternalApiInvoker implements InternalMonitorEndpoint {

    @Override
    public String targetType() {
        return ServiceCategory.EXTERNAL.name();
    }
}
