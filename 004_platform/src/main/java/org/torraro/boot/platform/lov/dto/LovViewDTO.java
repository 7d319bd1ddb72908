package org.torraro.boot.platform.lov.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A view of a value set: the value set it shows and the field shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LovViewDTO {

    private String lovCode;
    private String displayField;

    public String getLovCode() {
        return lovCode;
    }

    public void setLovCode(String lovCode) {
        this.lovCode = lovCode;
    }

    public String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }
}
