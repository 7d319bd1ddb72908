/*
 * Returns the configured condition value as the parameter value, ignoring the caller's record and
 * context.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.springframework.stereotype.Component;

@Component
public class BizObjFixedValueHandler implements IBizObjectParamValueHandler {


    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        // The text is returned as configured, with no evaluation or type conversion, so a date or
        // number param receives a String here.
        return requestParam.getConditionValue();
    }

    @Override
    public String valueType() {
        return "FIXED_VALUE";
    }
}
