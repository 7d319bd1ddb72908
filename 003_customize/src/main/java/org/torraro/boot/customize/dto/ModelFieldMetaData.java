/*
 * Plain holder for one field of a business-object model, tied to its model by modelCode and
 * carrying name, category, multi-language flag and widget settings.
 */
package org.torraro.boot.customize.dto;

/**
 * A field of a business-object model; fieldMultiLang is 1 for a multi-language field.
 */
public class ModelFieldMetaData {
    private String modelCode;
    private String fieldCode;
    private String fieldName;
    private String fieldCategory;
    /**
     * An Integer rather than a Boolean: 1 marks a multi-language field, unlike
     * BusinessObjectFieldVO, which uses a Boolean.
     */
    private Integer fieldMultiLang;
    /**
     * The widget settings type currently has no members, so this carries no data.
     */
    private ModelFieldWdgMetaData wdgMetaData;

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldCategory() {
        return fieldCategory;
    }

    public void setFieldCategory(String fieldCategory) {
        this.fieldCategory = fieldCategory;
    }

    public Integer getFieldMultiLang() {
        return fieldMultiLang;
    }

    public void setFieldMultiLang(Integer fieldMultiLang) {
        this.fieldMultiLang = fieldMultiLang;
    }

    public ModelFieldWdgMetaData getWdgMetaData() {
        return wdgMetaData;
    }

    public void setWdgMetaData(ModelFieldWdgMetaData wdgMetaData) {
        this.wdgMetaData = wdgMetaData;
    }
}
