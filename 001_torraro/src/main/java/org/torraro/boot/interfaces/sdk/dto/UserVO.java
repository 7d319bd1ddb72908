package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 当前用户，iam 服务 /v1/users/self 的响应。No member of it is read here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVO {
}
