package org.torraro.boot.platform.lov.dto;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One value of a value set, with its meaning in a language, its tag and, for view and SQL value sets, the row it came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LovValueDTO {

    private String value;
    private String meaning;
    private String tag;
    private Map<String, Object> metadata;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }
}
