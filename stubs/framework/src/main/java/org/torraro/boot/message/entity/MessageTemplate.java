package org.torraro.boot.message.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stand-in for the framework's message template, as the message service answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageTemplate {

    private Long tenantId;
    private String templateCode;
    private String lang;
    private String templateContent;

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }
}
