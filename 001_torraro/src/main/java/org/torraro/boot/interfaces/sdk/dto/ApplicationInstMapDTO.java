package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 组合接口应用实例的参数映射，ParamAdapter 的参数。No member of it is read here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstMapDTO {
}
