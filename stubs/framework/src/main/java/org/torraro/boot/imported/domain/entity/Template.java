package org.torraro.boot.imported.domain.entity;

import java.util.List;

/**
 * Stand-in for the import framework's template: its code and its pages (sheets).
 */
public class Template {

    private String templateCode;
    private List<TemplatePage> templatePageList;

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public List<TemplatePage> getTemplatePageList() {
        return templatePageList;
    }

    public void setTemplatePageList(List<TemplatePage> templatePageList) {
        this.templatePageList = templatePageList;
    }
}
