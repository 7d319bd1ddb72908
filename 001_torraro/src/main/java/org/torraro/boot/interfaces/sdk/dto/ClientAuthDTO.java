/*
 * Lombok bean wrapping the client's role list as read from JSON, ignoring unknown properties.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * 客户端认证信息
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientAuthDTO {

    private List<ClientRoleDTO> clientRoleList;
}
