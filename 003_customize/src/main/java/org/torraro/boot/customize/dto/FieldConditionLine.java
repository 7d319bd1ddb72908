/*
 * Plain holder for one numbered line of a field condition. conCode is the number that a header's
 * expression refers to. The line has a source given by type, unit and field, and a comparison
 * expression. Its target is either a fixed value or another unit and field.
 */
package org.torraro.boot.customize.dto;

/**
 * One numbered line of a field condition: a unit field (sourceType CUZ_UNIT) or a user attribute (CTX-...) compared
 * with a fixed value (targetType "fixed") or with another unit's field.
 */
public class FieldConditionLine {
    /**
     * Number referenced by the header's expression, for example 2 in "1 AND (2 OR 3)".
     */
    private Integer conCode;
    private String sourceType;
    private String sourceUnitCode;
    private String sourceFieldCode;
    private String conExpression;
    /**
     * When targetType is fixed, targetValue holds the value; otherwise targetUnitCode and
     * targetFieldCode name the compared field.
     */
    private String targetType;
    private String targetValue;
    private String targetUnitCode;
    private String targetFieldCode;

    public Integer getConCode() {
        return conCode;
    }

    public void setConCode(Integer conCode) {
        this.conCode = conCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceUnitCode() {
        return sourceUnitCode;
    }

    public void setSourceUnitCode(String sourceUnitCode) {
        this.sourceUnitCode = sourceUnitCode;
    }

    public String getSourceFieldCode() {
        return sourceFieldCode;
    }

    public void setSourceFieldCode(String sourceFieldCode) {
        this.sourceFieldCode = sourceFieldCode;
    }

    public String getConExpression() {
        return conExpression;
    }

    public void setConExpression(String conExpression) {
        this.conExpression = conExpression;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public String getTargetUnitCode() {
        return targetUnitCode;
    }

    public void setTargetUnitCode(String targetUnitCode) {
        this.targetUnitCode = targetUnitCode;
    }

    public String getTargetFieldCode() {
        return targetFieldCode;
    }

    public void setTargetFieldCode(String targetFieldCode) {
        this.targetFieldCode = targetFieldCode;
    }
}
