/*
 * Resolves a parameter value by taking the caller's record entry under the param code and falling
 * back to the configured condition value.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.springframework.stereotype.Component;

@Component
public class BizObjDefaultValueHandler implements IBizObjectParamValueHandler {
    // 优先从调用的数据中获取相应的参数，没有时使用配置的默认值
    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        String paramValue = requestParam.getConditionValue();
        Object requestValue = invokeRecord.get(requestParam.getParamCode());
        // Only null counts as missing, so a record entry holding any non-null value, even an empty
        // one, wins over the configured default.
        return requestValue != null ? requestValue : paramValue;
    }

    @Override
    public String valueType() {
        return "DEFAULT";
    }
}
