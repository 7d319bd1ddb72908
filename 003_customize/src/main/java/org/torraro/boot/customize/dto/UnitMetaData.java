/*
 * Plain holder for a unit's code, type, sql ids, enable flag and model table, plus one static
 * cache key that does not depend on any of these fields.
 */
package org.torraro.boot.customize.dto;

public class UnitMetaData {
    private String unitCode;
    private String unitType;
    private String sqlIds;
    private Integer enableFlag;
    private String modelTable;

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getSqlIds() {
        return sqlIds;
    }

    public void setSqlIds(String sqlIds) {
        this.sqlIds = sqlIds;
    }

    public Integer getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(Integer enableFlag) {
        this.enableFlag = enableFlag;
    }

    /**
     * Static and constant, so it returns the same key for every unit; unitCode and the other
     * fields never become part of it.
     */
    public static String cacheKey(){
        return "hpfm:ui-customize-modeler:unit:header";
    }

    public String getModelTable() {
        return modelTable;
    }

    public void setModelTable(String modelTable) {
        this.modelTable = modelTable;
    }
}
