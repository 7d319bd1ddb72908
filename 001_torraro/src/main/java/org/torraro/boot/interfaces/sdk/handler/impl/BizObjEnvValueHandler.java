/*
 * Resolves a parameter from an environment key. The configured condition value names the key, and
 * BizObjEnvValUtils looks it up against the current user's details. The caller's record entry
 * under the param code is the fallback.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.business.util.BizObjEnvValUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BizObjEnvValueHandler implements IBizObjectParamValueHandler {
    private static final Logger log = LoggerFactory.getLogger(BizObjEnvValueHandler.class);


    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        String paramValue = requestParam.getConditionValue();
        Object requestValue = invokeRecord.get(requestParam.getParamCode());

        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        // Without a logged-in user no environment value can be read, so the record value is
        // returned instead of the configured key, and it may be null.
        if (userDetails == null) {
            log.error("userDetails is null! paramValue [{}]; requestValue [{}]", paramValue, requestValue);
            return requestValue;
        }
        Object envValByEnvKey = BizObjEnvValUtils.getEnvValByEnvKey(paramValue, userDetails);
        // A non-null environment value wins over what the caller sent; a null lookup falls back to
        // the record value.
        return envValByEnvKey == null ? requestValue : envValByEnvKey;
    }

    @Override
    public String valueType() {
        return "ENV_VAR";
    }
}
