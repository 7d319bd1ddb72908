/*
 * Lombok bean pairing a tenant ID with its tenant number, unknown JSON properties ignored.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 租户
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TenantVO {

    private Long tenantId;
    private String tenantNum;
}
