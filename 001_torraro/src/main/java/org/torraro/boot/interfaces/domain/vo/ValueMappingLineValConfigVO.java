/*
 * Holds one target-value rule of a value-mapping line: the field it maps, the target value,
 * condition data as a conjunction and a JSON string, an evaluate expression, and tenant, status
 * and version data. castLineId links the rule to its parent line, whose valConfigs list holds it.
 * PacketMappingExecutionVO.spreadTenant sets tenantId on each element of that list. The two ID
 * setters return this so calls can chain.
 */
package org.torraro.boot.interfaces.domain.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.torraro.boot.interfaces.infra.enums.ValueMappingValTypeEnum;
import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 接口转换-值转换行-值 VO
 */
public class ValueMappingLineValConfigVO implements Serializable {

    /**
     * Fixed serial version; serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 值转换来源目标值
     */
    @Encrypt
    private Long mappingTargetId;

    /**
     * 接口值转换行ID
     */
    @Encrypt
    private Long castLineId;

    /**
     * 字段
     */
    private String mappingField;

    /**
     * 目标值
     */
    private String targetValue;

    /**
     * 条件连词
     */
    private String conjunction;

    /**
     * 条件字段集合json
     */
    private String conditionJson;

    /**
     * 解析表达式
     */
    private String evaluateExpression;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * 状态
     */
    private String statusCode;

    /**
     * 版本
     */
    private Float version;

    /**
     * 起始版本
     */
    private Float fromVersion;

    /**
     * 值转换字段类型
     */
    private ValueMappingValTypeEnum fieldType;

    public Long getMappingTargetId() {
        return mappingTargetId;
    }

    /**
     * Returns this so the call can chain with setCastLineId.
     */
    public ValueMappingLineValConfigVO setMappingTargetId(Long mappingTargetId) {
        this.mappingTargetId = mappingTargetId;
        return this;
    }

    public Long getCastLineId() {
        return castLineId;
    }

    public ValueMappingLineValConfigVO setCastLineId(Long castLineId) {
        this.castLineId = castLineId;
        return this;
    }

    public String getMappingField() {
        return mappingField;
    }

    public void setMappingField(String mappingField) {
        this.mappingField = mappingField;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getConjunction() {
        return conjunction;
    }

    /**
     * The conjunction and conditionJson are kept as raw strings; nothing here parses the JSON or
     * checks the conjunction.
     */
    public void setConjunction(String conjunction) {
        this.conjunction = conjunction;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    public void setConditionJson(String conditionJson) {
        this.conditionJson = conditionJson;
    }

    public String getEvaluateExpression() {
        return evaluateExpression;
    }

    /**
     * Stored as text only; nothing in this class evaluates it.
     */
    public void setEvaluateExpression(String evaluateExpression) {
        this.evaluateExpression = evaluateExpression;
    }

    public Long getTenantId() {
        return tenantId;
    }

    /**
     * Overwritten by PacketMappingExecutionVO.spreadTenant when it spreads a non-null tenant.
     */
    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public Float getVersion() {
        return version;
    }

    /**
     * Boxed Float that is null when unset; unboxing null throws NullPointerException, so callers
     * must check it before comparing.
     */
    public void setVersion(Float version) {
        this.version = version;
    }

    public Float getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Float fromVersion) {
        this.fromVersion = fromVersion;
    }

    public ValueMappingValTypeEnum getFieldType() {
        return fieldType;
    }

    /**
     * Null when unset; a switch on a null enum throws NullPointerException.
     */
    public void setFieldType(ValueMappingValTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Reflective JSON style, which is also used when a parent line prints its valConfigs list.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
