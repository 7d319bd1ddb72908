/*
 * Plain holder describing one table column: name, type, remarks, default value, nullability, data
 * size and three Boolean flags. supportMultiLang and primaryKeyFlag start as false. notNullFlag
 * and attributeField stay null until set, so a caller that unboxes them to boolean must handle
 * null first, or it gets a NullPointerException.
 */
package org.torraro.boot.customize.dto;

public class ColumnMetaData {

    private String columnName;
    private String columnType;
    private String remarks;
    private String defaultValue;
    /**
     * Null means the value was never set, which is different from false.
     */
    private Boolean notNullFlag;
    private Boolean attributeField;
    /**
     * Starts false, so a column reads as not multi-language unless a setter says otherwise; the
     * setter still accepts null.
     */
    private Boolean supportMultiLang = false;
    private Boolean primaryKeyFlag = false;
    /**
     * Boxed, so it stays null when no size was set.
     */
    private Integer columnDataSize;

    public ColumnMetaData() {
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getNotNullFlag() {
        return notNullFlag;
    }

    public void setNotNullFlag(Boolean notNullFlag) {
        this.notNullFlag = notNullFlag;
    }

    public Boolean getAttributeField() {
        return attributeField;
    }

    public void setAttributeField(Boolean attributeField) {
        this.attributeField = attributeField;
    }

    public Boolean getSupportMultiLang() {
        return supportMultiLang;
    }

    public void setSupportMultiLang(Boolean supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    public Boolean getPrimaryKeyFlag() {
        return primaryKeyFlag;
    }

    public void setPrimaryKeyFlag(Boolean primaryKeyFlag) {
        this.primaryKeyFlag = primaryKeyFlag;
    }

    public Integer getColumnDataSize() {
        return columnDataSize;
    }

    public void setColumnDataSize(Integer columnDataSize) {
        this.columnDataSize = columnDataSize;
    }

    /**
     * Only name, type, remarks, default value and notNullFlag appear here; the flags other than
     * notNullFlag and the data size are left out of log output.
     */
    @Override
    public String toString() {
        return "ColumnMetaData{" +
                "columnName='" + columnName + '\'' +
                ", columnType='" + columnType + '\'' +
                ", remarks='" + remarks + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", notNullFlag=" + notNullFlag +
                '}';
    }
}
