/*
 * Groups a unit's settings (type, code, model id, master table, sql ids, enable flag) with two
 * separate lists of CustomizeConfigField entries, fields and stdFields. Both lists have no
 * initializer and stay null until their setters run, so readers must check them before iterating.
 */
package org.torraro.boot.customize.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class CustomizeConfig {
    private String unitType;
    /**
     * JsonIgnore on the field drops the whole property from Jackson, so unitCode is neither
     * written to nor read from JSON and can only be filled through setUnitCode.
     */
    @JsonIgnore
    private String unitCode;
    private Long modelId;
    private String masterTable;
    private String sqlIds;
    private Integer enableFlag;

    /**
     * Package-private with no initializer, so classes in this package can read it directly,
     * bypassing the getter.
     */
    List<CustomizeConfigField> fields;

    // std fields
    List<CustomizeConfigField> stdFields;

    public List<CustomizeConfigField> getStdFields() {
        return stdFields;
    }

    public void setStdFields(List<CustomizeConfigField> stdFields) {
        this.stdFields = stdFields;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public List<CustomizeConfigField> getFields() {
        return fields;
    }

    public void setFields(List<CustomizeConfigField> fields) {
        this.fields = fields;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getMasterTable() {
        return masterTable;
    }

    public void setMasterTable(String masterTable) {
        this.masterTable = masterTable;
    }

    public String getSqlIds() {
        return sqlIds;
    }

    public void setSqlIds(String sqlIds) {
        this.sqlIds = sqlIds;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public Integer getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(Integer enableFlag) {
        this.enableFlag = enableFlag;
    }
}
