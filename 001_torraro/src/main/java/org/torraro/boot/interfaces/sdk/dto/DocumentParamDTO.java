/*
 * Lombok bean describing one documented parameter of an interface for a tenant. paramType,
 * actionType and paramValueType are plain strings holding the codes listed on them rather than
 * enums, so any text is accepted as it is.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 接口文档参数
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentParamDTO {

    private Long interfaceId;
    private Long tenantId;
    private String paramName;
    /**
     * 参数位置：GET、BODY、HEADER、PATH
     */
    private String paramType;
    /**
     * 请求参数 REQ 或响应参数 RESP
     */
    private String actionType;
    /**
     * 参数值类型：STRING、FILE
     */
    private String paramValueType;
    /**
     * 是否必输（1 是）
     */
    private Integer requiredFlag;
    private String defaultValue;
    /**
     * 长文本默认值，表单参数使用，FILE 参数为文件地址
     */
    private String defaultValueLongtext;
}
