/*
 * Looks up a field of a stored business object row and returns it, optionally computed through the
 * modeler's expression service. The row is found by the object's primary key, whose value comes
 * from the caller's record, within the tenant of the current interface server. Any failure returns
 * the caller's record value for the param code instead.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import java.util.HashMap;
import java.util.Map;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.torraro.boot.modeler.client.ModelExecutorClient;
import org.torraro.boot.modeler.client.repository.MapModelerRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean only when the MapModelerRepository class is on the classpath.
 */
@Component
@ConditionalOnClass(name = "org.torraro.boot.modeler.client.repository.MapModelerRepository")
public class BizObjValueHandler implements IBizObjectParamValueHandler {
    private static final Logger log = LoggerFactory.getLogger(BizObjValueHandler.class);
    /**
     * Marker the expression handler searches for to find nested fragments, which it hands to the
     * BIZ_OBJECT handler.
     */
    public static final String CASCADE = "CASCADE";

    @Autowired
    private ModelExecutorClient modelExecutorClient;
    @Autowired
    private MapModelerRepository mapModelerRepository;

    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        String paramValue = requestParam.getConditionValue();
        // 默认取值,如果报错返回默认值
        Object requestValue = invokeRecord.get(requestParam.getParamCode());

        try {
            InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
            // 表达式以业务对象的主键参数匹配
            Map<String, Object> primaryKeyParam = new HashMap<>(8);
            // Only the primary key is matched; if the record lacks it, a null key value is sent to
            // selectOne.
            primaryKeyParam.put(bizObjectConfigDTO.getPrimaryKeyCode(), invokeRecord.get(bizObjectConfigDTO.getPrimaryKeyCode()));
            Map<String, Object> sourceDate = mapModelerRepository.selectOne(interfaceServerDTO.getTenantId(), bizObjectConfigDTO.getBizObjectCode(), primaryKeyParam);
            Map<String, Object> params = new HashMap<>(8);
            String fieldKey = getParamCode(paramValue);
            // With a comma, the whole condition text goes to computeExpression for a String
            // result, with the field value bound under the untrimmed name. Without a comma, the
            // raw field value is returned.
            if(paramValue.contains(",")){
                params.put(fieldKey, sourceDate.get(fieldKey.trim()));
                return modelExecutorClient.computeExpression(interfaceServerDTO.getTenantId(), paramValue, String.class, params);
            }else{
                return sourceDate.get(fieldKey);
            }
        } catch (Exception e) {
            log.error("bizObject computeExpression error, message : [{}], trace : [{}]", e.getMessage(), e.getStackTrace());
            // This also covers a null row from selectOne, since calling get on it throws.
            return requestValue;
        }
    }

    /**
     * Takes the text between the first "." and the first ",", or the first ")" when there is no
     * comma, so for "CASCADE(obj.name)" it returns "name".
     */
    private String getParamCode(String paramValue) {
        int i = paramValue.indexOf(".");
        int j = paramValue.indexOf(",");
        if(j == -1){
            j = paramValue.indexOf(")");
        }
        return paramValue.substring(i+1, j);
    }


    @Override
    public String valueType() {
        return "BIZ_OBJECT";
    }
}
