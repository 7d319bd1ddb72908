/*
 * Holds one mapping target inside a CastRule: the target field and its type, a fixed target value,
 * a condition kept as a JSON string, and an evaluation expression. It also carries status and
 * version data and the list of DataMappingSource entries that feed the target. The class only
 * stores values; it never parses or evaluates them.
 */
package org.torraro.boot.interfaces.infra.feign.dto.cast;

import java.io.Serializable;
import java.util.List;

/**
 * RuleMappingTargetDTO
 */
public class DataMappingTarget implements Serializable {
    private String targetField;
    private String fieldType;
    private String targetValue;
    /**
     * Kept as a raw string; nothing in this class checks that it is valid JSON.
     */
    private String conditionJson;
    private String evaluateExpression;
    private String statusCode;
    private Float version;
    private Float fromVersion;
    private List<DataMappingSource> mappingSources;

    /**
     * This is the only constructor, and it leaves every field null, including mappingSources.
     */
    public DataMappingTarget() {
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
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

    public void setEvaluateExpression(String evaluateExpression) {
        this.evaluateExpression = evaluateExpression;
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

    public void setVersion(Float version) {
        this.version = version;
    }

    public Float getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Float fromVersion) {
        this.fromVersion = fromVersion;
    }

    /**
     * The stored list is returned as-is, and it is null unless a setter has supplied one.
     */
    public List<DataMappingSource> getMappingSources() {
        return mappingSources;
    }

    public void setMappingSources(List<DataMappingSource> mappingSources) {
        this.mappingSources = mappingSources;
    }

    @Override
    public String toString() {
        // The output leaves out mappingSources, so logs show the target without its sources.
        return "DataMappingTarget{" +
                "targetField='" + targetField + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", targetValue='" + targetValue + '\'' +
                ", conditionJson='" + conditionJson + '\'' +
                ", evaluateExpression='" + evaluateExpression + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", version=" + version +
                ", fromVersion=" + fromVersion +
                '}';
    }
}
