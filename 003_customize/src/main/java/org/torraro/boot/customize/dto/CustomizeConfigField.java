/*
 * Describes one configured field: model and field identity, alias, types, widget, value source,
 * where option, and encrypt and sort flags. It also carries JsonIgnore'd working state: a
 * JSqlParser Table, a range flag, a splice type and a splice suffix. resetFieldAlias appends a
 * suffix to the alias and records it in spliceSuffix, and getTruthFieldAlias later strips that
 * recorded suffix before converting with camelhumpToUnderline. fieldName() goes the other way,
 * turning the alias, or else the code, into camel case. nullValueShouldSkip uses the current
 * alias, suffix included, as its key into the argument map.
 */
package org.torraro.boot.customize.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pelnetro.mybatis.util.StringUtil;

import java.util.Arrays;
import java.util.Map;

import net.sf.jsqlparser.schema.Table;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class CustomizeConfigField {
    /**
     * The where options for which a missing or null argument makes the condition skippable;
     * matching is exact and case-sensitive.
     */
    private static final String[] NULL_VALUE_SKIP_WHERE_OPTION = {"NOT_NULL", "IS_NULL"};
    private Long modelId;

    private String modelCode;
    private String modelTableName;
    private Long fieldId;
    private String fieldCode;
    private String fieldAlias;
    private String fieldType;
    private String fieldCategory;
    private String widgetType;
    private String valueSource;
    private Boolean supportMultiLang;
    private String whereOption;
    private Integer encryptFlag;
    private Integer sortedFlag;
    private String sortedOrder;
    @JsonIgnore
    private Table table;
    @JsonIgnore
    private boolean rangeField;

    @JsonIgnore
    private Integer spliceWhereType;

    /**
     * Set only through resetFieldAlias or its setter, and read by getTruthFieldAlias to undo the
     * appended suffix.
     */
    @JsonIgnore
    private String spliceSuffix;

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getSpliceSuffix() {
        return spliceSuffix;
    }

    public void setSpliceSuffix(String spliceSuffix) {
        this.spliceSuffix = spliceSuffix;
    }

    public Integer getSpliceWhereType() {
        return spliceWhereType;
    }

    public void setSpliceWhereType(Integer spliceWhereType) {
        this.spliceWhereType = spliceWhereType;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getSortedOrder() {
        return sortedOrder;
    }

    public void setSortedOrder(String sortedOrder) {
        this.sortedOrder = sortedOrder;
    }

    public Integer getSortedFlag() {
        return sortedFlag;
    }

    public void setSortedFlag(Integer sortedFlag) {
        this.sortedFlag = sortedFlag;
    }

    public Integer getEncryptFlag() {
        return encryptFlag;
    }

    public void setEncryptFlag(Integer encryptFlag) {
        this.encryptFlag = encryptFlag;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getModelTableName() {
        return modelTableName;
    }

    public void setModelTableName(String modelTableName) {
        this.modelTableName = modelTableName;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    /**
     * A blank suffix leaves both fields untouched. Each call appends again, e.g. alias "amount"
     * reset twice with "_1" becomes "amount_1_1" while spliceSuffix stays "_1".
     */
    public void resetFieldAlias(String suffix) {
        if (StringUtils.isNotBlank(suffix)) {
            this.fieldAlias = this.fieldAlias + suffix;
            this.spliceSuffix = suffix;
        }
    }

    /**
     * String.replace removes every occurrence of the suffix, not just a trailing one. For example,
     * alias "a_1b_1" with spliceSuffix "_1" becomes "ab" before camelhumpToUnderline is applied.
     */
    public String getTruthFieldAlias(){
        if (StringUtils.isBlank(fieldAlias)) {
            // A blank alias returns fieldCode as stored, without any case conversion.
            return fieldCode;
        }
        if (StringUtils.isBlank(spliceSuffix)) {
            return StringUtil.camelhumpToUnderline(fieldAlias);
        }
        return StringUtil.camelhumpToUnderline(fieldAlias.replace(spliceSuffix, ""));

    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldCategory() {
        return fieldCategory;
    }

    public void setFieldCategory(String fieldCategory) {
        this.fieldCategory = fieldCategory;
    }

    public Boolean getSupportMultiLang() {
        return supportMultiLang;
    }

    public void setSupportMultiLang(Boolean supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    /**
     * Spring's isEmpty treats a whitespace-only alias as present, so " " is used here even though
     * getTruthFieldAlias would treat it as blank and fall back to fieldCode.
     */
    public String fieldName() {
        return StringUtil.underlineToCamelhump(org.springframework.util.StringUtils.isEmpty(this.fieldAlias) ? this.fieldCode : this.fieldAlias);
    }

    public String getWhereOption() {
        return whereOption;
    }

    public void setWhereOption(String whereOption) {
        this.whereOption = whereOption;
    }

    public boolean isRangeField() {
        return rangeField;
    }

    public void setRangeField(boolean rangeField) {
        this.rangeField = rangeField;
    }

    /**
     * True only when whereOption is "NOT_NULL" or "IS_NULL" and args is null or empty, lacks the
     * alias key, or maps it to null. For example, with "IS_NULL", {} gives true, but {alias: ""}
     * gives false because an empty string is not null.
     */
    public boolean nullValueShouldSkip(Map args){
        if (StringUtils.isNotBlank(this.whereOption) &&
                Arrays.asList(NULL_VALUE_SKIP_WHERE_OPTION).contains(this.whereOption)
                && (MapUtils.isEmpty(args) || !args.containsKey(this.getFieldAlias()) || args.get(this.getFieldAlias()) == null)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否非表字段
     */
    public boolean isNotTableField() {
        // This is the exact negation of BaseField.isModelField over the same two codes: a blank
        // modelCode or a blank fieldCode is enough.
        return StringUtils.isBlank(this.modelCode) || StringUtils.isBlank(this.fieldCode) ;
    }

    /**
     * table and spliceSuffix are not printed.
     */
    @Override
    public String toString() {
        return "CustomizeConfigField{" +
                "modelId=" + modelId +
                ", modelCode='" + modelCode + '\'' +
                ", modelTableName='" + modelTableName + '\'' +
                ", fieldId=" + fieldId +
                ", fieldCode='" + fieldCode + '\'' +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", fieldCategory='" + fieldCategory + '\'' +
                ", widgetType='" + widgetType + '\'' +
                ", valueSource='" + valueSource + '\'' +
                ", supportMultiLang=" + supportMultiLang +
                ", whereOption='" + whereOption + '\'' +
                ", encryptFlag=" + encryptFlag +
                ", sortedFlag=" + sortedFlag +
                ", sortedOrder='" + sortedOrder + '\'' +
                ", rangeField=" + rangeField +
                ", spliceWhereType=" + spliceWhereType +
                '}';
    }
}
