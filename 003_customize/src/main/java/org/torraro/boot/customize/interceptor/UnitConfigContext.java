/*
 * Describes one configured unit: its type, its code, the SQL ids it applies to, its master table,
 * and flex fields grouped by table name. addFlexField files each field under its table and derives
 * the set of slave tables from every table that is not the master.
 */
package org.torraro.boot.customize.interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.torraro.boot.customize.dto.CustomizeConfigField;

/**
 * 对应数据库中的一个数据单元
 */
public class UnitConfigContext {

    private String unitType;
    private String unitCode;
    //此单元对应的SQL
    private List<String> sqlIds=new ArrayList<>();

    /**
     * Table name to fields, in insertion order; a table's key keeps the case the caller passed.
     */
    private Map<String, List<CustomizeConfigField>> fieldMap=new HashMap<>(32);

    private String masterTable;

    /**
     * Lower-cased names, with duplicates collapsed by the set.
     */
    private Set<String>  slaveTables=new HashSet<>(10);

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    /**
     * setMasterTable must be called first, because a null master table makes the equals call throw
     * NullPointerException. The comparison is case-sensitive, but slave names are stored
     * lower-cased. For example, with master ORDERS, adding table Lines files the field under
     * "Lines" and adds "lines" to slaveTables.
     */
    public void addFlexField(String tableName, CustomizeConfigField configField) {
        List<CustomizeConfigField> configFields = fieldMap.computeIfAbsent(tableName, key -> new ArrayList<>(16));
        configFields.add(configField);
        if(!masterTable.equals(tableName)){
            this.slaveTables.add(tableName.toLowerCase());
        }
    }

    public List<String> getSqlIds() {
        return sqlIds;
    }

    /**
     * Case-insensitive match on three unit types; a null type matches none and gives false.
     */
    public boolean isFilterUnit() {
        return "SEARCHBAR".equalsIgnoreCase(getUnitType())||"FILTER".equalsIgnoreCase(getUnitType())||"QUERYFORM".equalsIgnoreCase(getUnitType());
    }

    public void setSqlIds(List<String> sqlIds) {
        this.sqlIds = sqlIds;
    }

    public Map<String, List<CustomizeConfigField>> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(Map<String, List<CustomizeConfigField>> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public String getMasterTable() {
        return masterTable;
    }

    public void setMasterTable(String masterTable) {
        this.masterTable = masterTable;
    }

    public Set<String> getSlaveTables() {
        return slaveTables;
    }

    public void setSlaveTables(Set<String> slaveTables) {
        this.slaveTables = slaveTables;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
}
