/*
 * One field of a business object, read from JSON with unknown properties ignored; responseFlag
 * marks whether it is returned.
 */
package org.torraro.boot.interfaces.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 业务对象字段
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BizObjectFieldDTO {

    private String fieldCode;
    /**
     * 是否作为响应字段返回
     */
    private Boolean responseFlag;
}
