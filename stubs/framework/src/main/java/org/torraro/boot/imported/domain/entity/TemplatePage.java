package org.torraro.boot.imported.domain.entity;

import java.util.List;

/**
 * Stand-in for the import framework's template page: the unit it imports and its columns.
 */
public class TemplatePage {

    private Long id;
    private Long tenantId;
    private String unitCode;
    private List<TemplateColumn> templateColumnList;

    public Long getId() {
        return id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public List<TemplateColumn> getTemplateColumnList() {
        return templateColumnList;
    }

    public void setTemplateColumnList(List<TemplateColumn> templateColumnList) {
        this.templateColumnList = templateColumnList;
    }
}
