package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 客户端角色。No member of it is read here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientRoleDTO {
}
