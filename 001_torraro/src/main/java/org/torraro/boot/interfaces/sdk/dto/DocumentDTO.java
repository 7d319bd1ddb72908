package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 接口文档
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentDTO {

    /**
     * 请求报文类型，如 multipart/form-data
     */
    private String reqMimeType;
    /**
     * 请求是否为原始报文（1 是）
     */
    private Integer reqRawFlag;
}
