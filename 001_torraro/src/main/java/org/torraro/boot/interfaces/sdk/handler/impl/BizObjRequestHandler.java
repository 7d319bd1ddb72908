/*
 * Takes the parameter value only from the caller's record, keyed by the param code, with no
 * configured fallback.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.springframework.stereotype.Component;

@Component
public class BizObjRequestHandler implements IBizObjectParamValueHandler {


    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        // A missing key and a null entry both yield null; unlike the default and environment
        // handlers, this one never consults the condition value.
        return invokeRecord.get(requestParam.getParamCode());
    }

    @Override
    public String valueType() {
        return "REQUEST";
    }
}
