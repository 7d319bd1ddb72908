package org.torraro.boot.interfaces.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 角色权限，iam 服务的角色权限查询的元素。Only the presence of rows is checked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RolePermission {
}
