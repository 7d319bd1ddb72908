/*
 * Carries one SQL text. Null text is left out of JSON output, and NotEmpty rejects null or empty
 * text when validated.
 */
package org.torraro.boot.interfaces.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotEmpty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SqlTextDTO {

    @NotEmpty
    private String text;

    public SqlTextDTO() {

    }

    public SqlTextDTO(@NotEmpty String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public SqlTextDTO setText(String text) {
        this.text = text;
        return this;
    }
}
