/*
 * Describes one field of a model: its name, type, description, expression, order number, privacy
 * level, table alias, and four Boolean flags. The Lombok builder covers everything except the
 * flags, which are set afterwards. Three flag setters return this for chaining, while resultFlag
 * uses a plain void setter.
 */
package org.torraro.boot.interfaces.ds.dto;

import lombok.Builder;

public class ModelFieldDTO {
    private Long fieldId;
    /**
     * Id of the model this field belongs to; nothing here checks it against any model.
     */
    private Long modelId;
    private String fieldName;
    private String fieldType;
    private String fieldDesc;
    private String fieldExpr;
    private Long seqNum;
    private Integer privacyLevel;
    private String tableAlias;
    /**
     * The four flags are boxed Booleans that start as null. A reader must treat null separately
     * from false, for example with Boolean.TRUE.equals(flag).
     */
    private Boolean queryFlag;
    private Boolean updateFlag;
    private Boolean deleteFlag;
    private Boolean resultFlag;

    public Long getFieldId() {
        return fieldId;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public String getFieldExpr() {
        return fieldExpr;
    }

    public Long getSeqNum() {
        return seqNum;
    }

    public Integer getPrivacyLevel() {
        return privacyLevel;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setFieldId(final Long fieldId) {
        this.fieldId = fieldId;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(final String fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldDesc(final String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    public void setFieldExpr(final String fieldExpr) {
        this.fieldExpr = fieldExpr;
    }

    public void setSeqNum(final Long seqNum) {
        this.seqNum = seqNum;
    }

    public void setPrivacyLevel(final Integer privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public void setTableAlias(final String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public Boolean getQueryFlag() {
        return queryFlag;
    }

    /**
     * Returning this lets calls be chained, as in new
     * ModelFieldDTO().setQueryFlag(true).setUpdateFlag(false).
     */
    public ModelFieldDTO setQueryFlag(Boolean queryFlag) {
        this.queryFlag = queryFlag;
        return this;
    }

    public Boolean getUpdateFlag() {
        return updateFlag;
    }

    public ModelFieldDTO setUpdateFlag(Boolean updateFlag) {
        this.updateFlag = updateFlag;
        return this;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public ModelFieldDTO setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
        return this;
    }

    public Boolean getResultFlag() {
        return resultFlag;
    }

    /**
     * Unlike the other flag setters this returns void, so it cannot sit in a setter chain.
     */
    public void setResultFlag(Boolean resultFlag) {
        this.resultFlag = resultFlag;
    }

    /**
     * Leaves every field null, ready to be filled through setters.
     */
    public ModelFieldDTO() {
    }

    /**
     * Builder entry point: fields not set on the builder, and all four flags, are null on the
     * built object.
     */
    @Builder
    public ModelFieldDTO(final Long fieldId, final Long modelId, final String fieldName, final String fieldType, final String fieldDesc, final String fieldExpr, final Long seqNum, final Integer privacyLevel, final String tableAlias) {
        this.fieldId = fieldId;
        this.modelId = modelId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldDesc = fieldDesc;
        this.fieldExpr = fieldExpr;
        this.seqNum = seqNum;
        this.privacyLevel = privacyLevel;
        this.tableAlias = tableAlias;
    }
}
