/*
 * Describes one request parameter of a model: its name, type and description, a field id, whether
 * it is required, default and sample values, an operator code, an order number and a category.
 * Values are set through setters or the Lombok builder generated from the constructor.
 * paramCategory is not a builder parameter; it is set through a setter that returns this.
 */
package org.torraro.boot.interfaces.ds.dto;

import lombok.Builder;

public class ModelRequestParamDTO {

    private Long paramId;
    private Long modelId;
    private String paramName;
    private String paramType;
    private String paramDesc;
    /**
     * A plain Long id; no link to a field object is checked or loaded here.
     */
    private Long fieldId;
    /**
     * Boxed, so it can be null as well as true or false, and readers must decide how null is
     * treated.
     */
    private Boolean requiredFlag;
    /**
     * Stored as text whatever paramType says; no conversion happens here.
     */
    private String defaultValue;
    private String sampleValue;
    /**
     * Kept as the raw code string; nothing here checks that it names a known operator.
     */
    private String operatorCode;
    private Long seqNum;
    private String paramCategory;

    public Long getParamId() {
        return paramId;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public String getParamDesc() {
        return paramDesc;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public Boolean getRequiredFlag() {
        return requiredFlag;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSampleValue() {
        return sampleValue;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public Long getSeqNum() {
        return seqNum;
    }

    public void setParamId(final Long paramId) {
        this.paramId = paramId;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public void setParamName(final String paramName) {
        this.paramName = paramName;
    }

    public void setParamType(final String paramType) {
        this.paramType = paramType;
    }

    public void setParamDesc(final String paramDesc) {
        this.paramDesc = paramDesc;
    }

    public void setFieldId(final Long fieldId) {
        this.fieldId = fieldId;
    }

    public void setRequiredFlag(final Boolean requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSampleValue(final String sampleValue) {
        this.sampleValue = sampleValue;
    }

    public void setOperatorCode(final String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public void setSeqNum(final Long seqNum) {
        this.seqNum = seqNum;
    }

    public String getParamCategory() {
        return paramCategory;
    }

    /**
     * Returns this so the category can be chained onto a freshly built object, as in
     * ModelRequestParamDTO.builder().paramName(name).build().setParamCategory(cat).
     */
    public ModelRequestParamDTO setParamCategory(String paramCategory) {
        this.paramCategory = paramCategory;
        return this;
    }

    public ModelRequestParamDTO() {
    }

    /**
     * Lombok derives builder() from these eleven parameters. Any left unset, plus paramCategory,
     * are null on the built object.
     */
    @Builder
    @SuppressWarnings("java:S107")
    public ModelRequestParamDTO(final Long paramId, final Long modelId, final String paramName, final String paramType, final String paramDesc, final Long fieldId, final Boolean requiredFlag, final String defaultValue, final String sampleValue, final String operatorCode, final Long seqNum) {
        this.paramId = paramId;
        this.modelId = modelId;
        this.paramName = paramName;
        this.paramType = paramType;
        this.paramDesc = paramDesc;
        this.fieldId = fieldId;
        this.requiredFlag = requiredFlag;
        this.defaultValue = defaultValue;
        this.sampleValue = sampleValue;
        this.operatorCode = operatorCode;
        this.seqNum = seqNum;
    }

}
