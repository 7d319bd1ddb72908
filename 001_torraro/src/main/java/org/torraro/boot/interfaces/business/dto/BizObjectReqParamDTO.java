/*
 * Describes one request parameter of a business object interface, read from JSON. From its code
 * and data type it derives a query-operator key and date or number checks. The derived getters are
 * marked @JsonIgnore so they are not serialized as extra properties.
 */
package org.torraro.boot.interfaces.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 业务对象请求参数
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BizObjectReqParamDTO {

    private String paramCode;
    private String paramName;
    /**
     * 参数类别：CONDITION 或执行方式 SELECT、INSERT、UPDATE、DELETE
     */
    private String paramCategory;
    /**
     * 取值方式：DEFAULT、FIXED_VALUE、REQUEST、ENV_VAR、EXPRESSION、BIZ_OBJECT
     */
    private String valueType;
    /**
     * 条件值、固定值或表达式
     */
    private String conditionValue;
    /**
     * 查询操作符，为空时为 EQUAL
     */
    private String operatorCode;
    /**
     * 数据类型，如 STRING、NUMBER、DATE、DATETIME
     */
    private String dataType;
    private Boolean requiredFlag;

    /**
     * 查询操作符在查询参数中的键
     */
    @JsonIgnore
    public String getQueryParamCode() {
        // For paramCode "status" the key is "status@query-type"; a null code gives
        // "null@query-type".
        return paramCode + "@query-type";
    }

    @JsonIgnore
    public boolean isDateType() {
        // Matching ignores case, so "datetime" counts as a date; a null dataType is neither a date
        // nor a number.
        return "DATE".equalsIgnoreCase(dataType) || "DATETIME".equalsIgnoreCase(dataType);
    }

    @JsonIgnore
    public boolean isNumberType() {
        return "NUMBER".equalsIgnoreCase(dataType) || "INTEGER".equalsIgnoreCase(dataType)
                || "DECIMAL".equalsIgnoreCase(dataType);
    }
}
