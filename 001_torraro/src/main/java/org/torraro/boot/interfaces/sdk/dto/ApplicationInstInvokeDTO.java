/*
 * Lombok bean pairing an instance interface ID with a count of its invocations; unknown JSON
 * properties are ignored.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 组合接口实例的调用记录
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstInvokeDTO {

    /**
     * 实例接口的接口ID
     */
    private Long interfaceId;
    private Integer invokeTimes;
}
