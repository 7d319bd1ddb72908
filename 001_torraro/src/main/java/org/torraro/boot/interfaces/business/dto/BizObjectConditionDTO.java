/*
 * Holds one leaf condition of a business object query tree, read from JSON with unknown properties
 * ignored, and converts it into a request parameter for value calculation.
 */
package org.torraro.boot.interfaces.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

import lombok.Data;

/**
 * 业务对象查询条件，条件树叶子节点 value 的 JSON
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BizObjectConditionDTO {

    private String paramCode;
    private String operatorCode;
    private Object conditionValue;
    private String valueType;

    /**
     * 转为请求参数，供取值处理器计算条件值
     */
    public BizObjectReqParamDTO generateReqParam() {
        BizObjectReqParamDTO reqParam = new BizObjectReqParamDTO();
        reqParam.setParamCode(paramCode);
        reqParam.setOperatorCode(operatorCode);
        // A null value stays null rather than becoming the text "null"; any other object becomes
        // its toString form.
        reqParam.setConditionValue(Objects.toString(conditionValue, null));
        reqParam.setValueType(valueType);
        return reqParam;
    }
}
