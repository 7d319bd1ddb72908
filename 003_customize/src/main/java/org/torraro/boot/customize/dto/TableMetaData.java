/*
 * Describes one table by name, remarks, multi-language flag and its list of ColumnMetaData. With
 * NON_NULL, Jackson omits any null property when writing. supportMultiLang starts as false, so it
 * is written unless explicitly set to null.
 */
package org.torraro.boot.customize.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableMetaData {

    private String tableName;
    private String tableRemarks;
    private Boolean supportMultiLang = false;
    /**
     * Null until set, and then left out of JSON entirely rather than written as an empty list.
     */
    private List<ColumnMetaData> allColumns;

    public TableMetaData() {
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<ColumnMetaData> getAllColumns() {
        return allColumns;
    }

    public void setAllColumns(List<ColumnMetaData> allColumns) {
        this.allColumns = allColumns;
    }

    public String getTableRemarks() {
        return tableRemarks;
    }

    public void setTableRemarks(String tableRemarks) {
        this.tableRemarks = tableRemarks;
    }

    public Boolean getSupportMultiLang() {
        return supportMultiLang;
    }

    public void setSupportMultiLang(Boolean supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    /**
     * supportMultiLang is not printed; each column prints through ColumnMetaData.toString.
     */
    @Override
    public String toString() {
        return "TableMetaData{" +
                "tableName='" + tableName + '\'' +
                ", tableRemarks='" + tableRemarks + '\'' +
                ", allColumns=" + allColumns +
                '}';
    }
}
