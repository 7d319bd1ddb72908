package org.torraro.boot.imported.domain.entity;

/**
 * Stand-in for the import framework's template column: what the column holds and how its cells are checked.
 */
public class TemplateColumn {

    private Long targetId;
    private Long tenantId;
    private String columnCode;
    private String columnName;
    private String columnType;
    private String formatMask;
    private String validateSet;
    private Integer columnIndex;
    private Integer enabledFlag;
    private Integer changeDataFlag;
    private Integer validateFlag;
    private Integer nullableFlag;
    private Boolean cuszColumn;

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setFormatMask(String formatMask) {
        this.formatMask = formatMask;
    }

    public String getValidateSet() {
        return validateSet;
    }

    public void setValidateSet(String validateSet) {
        this.validateSet = validateSet;
    }

    public Integer getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(Integer columnIndex) {
        this.columnIndex = columnIndex;
    }

    public Integer getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Integer enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setChangeDataFlag(Integer changeDataFlag) {
        this.changeDataFlag = changeDataFlag;
    }

    public void setValidateFlag(Integer validateFlag) {
        this.validateFlag = validateFlag;
    }

    public Integer getNullableFlag() {
        return nullableFlag;
    }

    public void setNullableFlag(Integer nullableFlag) {
        this.nullableFlag = nullableFlag;
    }

    public void setCuszColumn(Boolean cuszColumn) {
        this.cuszColumn = cuszColumn;
    }
}
