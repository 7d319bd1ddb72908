package org.torraro.boot.platform.lov.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A value set: its code, type (IDP for fixed values, URL, SQL), the field holding the value and the fields kept encrypted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LovDTO {

    private String lovCode;
    private String lovTypeCode;
    private String valueField;
    private String encryptField;

    public String getLovCode() {
        return lovCode;
    }

    public void setLovCode(String lovCode) {
        this.lovCode = lovCode;
    }

    public String getLovTypeCode() {
        return lovTypeCode;
    }

    public void setLovTypeCode(String lovTypeCode) {
        this.lovTypeCode = lovTypeCode;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    public String getEncryptField() {
        return encryptField;
    }

    public void setEncryptField(String encryptField) {
        this.encryptField = encryptField;
    }
}
