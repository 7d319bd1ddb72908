package org.torraro.boot.customize.dto;

import java.util.Set;

/**
 * A multi-language table: its base table and its multi-language columns, in lower case.
 */
public class MultiLanguageTable {
    private String baseTable;
    private Set<String> columns;

    public String getBaseTable() {
        return baseTable;
    }

    public void setBaseTable(String baseTable) {
        this.baseTable = baseTable;
    }

    public Set<String> getColumns() {
        return columns;
    }

    public void setColumns(Set<String> columns) {
        this.columns = columns;
    }
}
