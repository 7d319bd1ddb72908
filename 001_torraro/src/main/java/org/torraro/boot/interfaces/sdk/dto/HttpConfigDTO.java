/*
 * Lombok bean for one HTTP connection setting as a code and value pair, bound from JSON.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * HTTP 连接配置项
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpConfigDTO {

    private String propertyCode;
    private String propertyValue;
}
