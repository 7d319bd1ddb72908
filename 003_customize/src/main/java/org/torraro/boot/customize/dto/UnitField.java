/*
 * Holds a unit field as the developer defined it. fieldCode() derives its camel-case property name
 * from the alias or, failing that, from the inherited field code, the same way ConfigField does.
 */
package org.torraro.boot.customize.dto;

import io.pelnetro.mybatis.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * A field of a unit as the developer defined it: alias, visibility (0 hides it), bound field and position.
 */
public class UnitField extends BaseField {
    private String fieldAlias;
    /**
     * Developer-level visibility, to which a ConfigField visible value of -1 defers.
     */
    private Integer fieldVisible;
    private String bindField;
    private Integer gridSeq;
    private Integer formRow;
    private Integer formCol;

    /**
     * Camel-case property name from the alias, else from fieldCode.
     */
    public String fieldCode() {
        // A null or empty alias both fall back to the field code; for example, alias "ext_name"
        // gives "extName" whatever the field code is.
        return StringUtil.underlineToCamelhump(StringUtils.isEmpty(fieldAlias) ? getFieldCode() : fieldAlias);
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Integer getFieldVisible() {
        return fieldVisible;
    }

    public void setFieldVisible(Integer fieldVisible) {
        this.fieldVisible = fieldVisible;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public Integer getGridSeq() {
        return gridSeq;
    }

    public void setGridSeq(Integer gridSeq) {
        this.gridSeq = gridSeq;
    }

    public Integer getFormRow() {
        return formRow;
    }

    public void setFormRow(Integer formRow) {
        this.formRow = formRow;
    }

    public Integer getFormCol() {
        return formCol;
    }

    public void setFormCol(Integer formCol) {
        this.formCol = formCol;
    }
}
