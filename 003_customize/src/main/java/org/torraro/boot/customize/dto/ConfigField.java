/*
 * Carries one field's tenant configuration as read from the customisation data: alias, bound
 * field, visibility and required flags, grid and form position, condition headers and widget.
 * fieldCode() derives the camel-case property name, preferring the alias over the inherited field
 * code; the other members are plain accessors.
 */
package org.torraro.boot.customize.dto;

import io.pelnetro.mybatis.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Tenant-level configuration of a unit field: visibility, required flag, conditions, position and widget. For
 * visible and fieldRequired, -1 keeps the unit's setting.
 */
public class ConfigField extends BaseField {
    private String fieldAlias;
    /**
     * Name of the field this one is bound to; it is kept as given and is not camel-cased by
     * fieldCode().
     */
    private String bindField;
    private Integer visible;
    private Integer fieldRequired;
    /**
     * Column order in the grid; formRow and formCol place the field in the form.
     */
    private Integer gridSeq;
    private Integer formRow;
    private Integer formCol;
    /**
     * May be null when the field has no conditions; nothing here defaults it to an empty list.
     */
    private List<FieldConditionHeader> conditionHeaders;
    private Widget widget;

    /**
     * Camel-case property name from the alias, else from fieldCode.
     */
    public String fieldCode() {
        // StringUtils.isEmpty treats null and "" alike, so an unset alias falls back to the field
        // code; for example, an empty alias with fieldCode "attribute_varchar1" gives
        // "attributeVarchar1".
        return StringUtil.underlineToCamelhump(StringUtils.isEmpty(fieldAlias) ? getFieldCode() : fieldAlias);
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getFieldRequired() {
        return fieldRequired;
    }

    public void setFieldRequired(Integer fieldRequired) {
        this.fieldRequired = fieldRequired;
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

    public List<FieldConditionHeader> getConditionHeaders() {
        return conditionHeaders;
    }

    public void setConditionHeaders(List<FieldConditionHeader> conditionHeaders) {
        this.conditionHeaders = conditionHeaders;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    @Override
    public String toString() {
        // Prints only the code, alias and the two flags; bindField, positions, conditions and
        // widget are left out.
        return "ConfigField{" +
                "fieldCode='" + getFieldCode() + '\'' +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", visible=" + visible +
                ", fieldRequired=" + fieldRequired +
                '}';
    }

    /**
     * The field's widget: its type (INPUT, SELECT, LOV, DATE_PICKER, CHECKBOX, SWITCH...), date format and value
     * set code.
     */
    public static class Widget {
        private String fieldWidget;
        /**
         * Date format and sourceCode travel with the widget; nothing here checks that they fit its
         * type.
         */
        private String dateFormat;
        private String sourceCode;

        public String getFieldWidget() {
            return fieldWidget;
        }

        public void setFieldWidget(String fieldWidget) {
            this.fieldWidget = fieldWidget;
        }

        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public String getSourceCode() {
            return sourceCode;
        }

        public void setSourceCode(String sourceCode) {
            this.sourceCode = sourceCode;
        }
    }
}
