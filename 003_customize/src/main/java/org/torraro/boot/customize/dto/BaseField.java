/*
 * Holds one field's identifying codes, several name variants, a tenant id and a nested map of
 * per-language texts, and resolves a display name from that map. Two lookups read the "fieldName"
 * entry of _tls. getFieldNameFromTl uses the language from LanguageHelper.language() and can yield
 * null. getFieldNameFromTls takes the language as an argument and falls back to fieldName. The
 * fieldNameType string is tested case-insensitively against four fixed labels, and isModelField
 * needs both modelCode and fieldCode to be non-blank.
 */
package org.torraro.boot.customize.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pelnetro.mybatis.helper.LanguageHelper;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class BaseField {
    /**
     * Key into the outer _tls map; both name lookups read only the inner map stored under this
     * key.
     */
    public static final String FIELD_FIELD_NAME = "fieldName";
    //表code
    private String modelCode;
    //组合code
    private String combineCode;
    private String fieldCode;
    private String fieldName;
    private String fieldNameType;
    private String extendFieldName;
    private String cuszFieldName;
    private String modelFieldName;
    private String virtualField;
    private String tableName;
    private Long tenantId;

    /**
     * Outer key is a property name such as FIELD_FIELD_NAME; the inner map goes from language code
     * to text, e.g. {"fieldName": {lang: text}}.
     */
    private Map<String, Map<String, String>> _tls;

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public static String getFieldFieldName() {
        return FIELD_FIELD_NAME;
    }

    public Map<String, Map<String, String>> get_tls() {
        return _tls;
    }

    public void set_tls(Map<String, Map<String, String>> _tls) {
        this._tls = _tls;
    }

    public String getCuszFieldName() {
        return cuszFieldName;
    }

    public void setCuszFieldName(String cuszFieldName) {
        this.cuszFieldName = cuszFieldName;
    }

    public String getModelFieldName() {
        return modelFieldName;
    }

    public void setModelFieldName(String modelFieldName) {
        this.modelFieldName = modelFieldName;
    }

    public String getVirtualField() {
        return virtualField;
    }

    public void setVirtualField(String virtualField) {
        this.virtualField = virtualField;
    }

    /**
     * Yields null when _tls is null or empty, or when its "fieldName" map is missing or empty.
     * Otherwise it returns whatever the current language maps to, which may itself be null or
     * blank, because this method, unlike getFieldNameFromTls, never falls back to fieldName.
     */
    public String getFieldNameFromTl() {
        if (MapUtils.isEmpty(this.get_tls()) || MapUtils.isEmpty(this.get_tls().get(FIELD_FIELD_NAME))) {
            return null;
        }
        return this.get_tls().get(FIELD_FIELD_NAME).get(LanguageHelper.language());
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNameType() {
        return fieldNameType;
    }

    public void setFieldNameType(String fieldNameType) {
        this.fieldNameType = fieldNameType;
    }

    public String getExtendFieldName() {
        return extendFieldName;
    }

    public void setExtendFieldName(String extendFieldName) {
        this.extendFieldName = extendFieldName;
    }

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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }


    /**
     * JsonIgnore keeps this derived flag out of serialized JSON; the four is...TypeFieldName
     * methods below carry no such annotation, so Jackson's default getter detection would include
     * them.
     */
    @JsonIgnore
    public boolean isModelField(){
        // True only when both codes are non-blank, e.g. modelCode "M1" with fieldCode " " gives
        // false.
        return StringUtils.isNotBlank(this.modelCode) && StringUtils.isNotBlank(this.fieldCode);

    }

    /**
     * A language key that exists but holds blank text is skipped, e.g. {"fieldName": {"x": ""}}
     * with lang "x" returns getFieldName(). The same fallback applies when _tls is empty, lacks
     * "fieldName", or lacks the language.
     */
    public String getFieldNameFromTls(String lang){
        if (MapUtils.isNotEmpty(get_tls()) && get_tls().containsKey(FIELD_FIELD_NAME)) {
            Map<String, String> fieldNames = get_tls().get(FIELD_FIELD_NAME);
            if (fieldNames.containsKey(lang) && StringUtils.isNotBlank(fieldNames.get(lang))){
                return fieldNames.get(lang);
            }
        }
        return getFieldName();
    }

    /**
     * The literal is the receiver, so a null fieldNameType gives false here and in the three
     * checks below instead of throwing.
     */
    public boolean isExtendTypeFieldName(){
        return "EXTEND".equalsIgnoreCase(fieldNameType);
    }

    public boolean isModelTypeFieldName(){
        return "MODEL".equalsIgnoreCase(fieldNameType);
    }
    public boolean isDefaultTypeFieldName(){
        return "DEFAULT".equalsIgnoreCase(fieldNameType);
    }
    public boolean isCustomizeTypeFieldName(){
        return "CUSTOMIZE".equalsIgnoreCase(fieldNameType);
    }

    public String getCombineCode() {
        return combineCode;
    }

    public void setCombineCode(String combineCode) {
        this.combineCode = combineCode;
    }
}
