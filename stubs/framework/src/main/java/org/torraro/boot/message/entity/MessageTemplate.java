package org.torraro.boot.message.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Stand-in for the framework's message template, as the message service answers it: only its content is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageTemplate {

    private String templateContent;

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }
}
