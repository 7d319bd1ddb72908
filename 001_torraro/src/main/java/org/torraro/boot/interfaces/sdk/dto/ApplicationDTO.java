/*
 * Lombok bean describing one composite interface application, bound from JSON with unknown
 * properties ignored; Lombok generates its accessors, equals and hashCode.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 组合接口应用
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationDTO {

    private Long tenantId;
    private String applicationCode;
    /**
     * 调用策略：WEIGHT、ROUND_ROBIN、FANOUT
     * @see org.torraro.boot.interfaces.sdk.constant.ApplicationCompositeStrategy
     */
    private String composePolicy;
    /**
     * 快速失败（1 是）：实例调用出错时直接抛出
     */
    private Integer fastFailFlag;
    private Integer enabledFlag;
}
