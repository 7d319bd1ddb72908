/*
 * Lombok bean for one custom key-value pair bound from JSON, unknown properties ignored.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 自定义参数
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomParamDTO {

    private String key;
    private String value;
}
