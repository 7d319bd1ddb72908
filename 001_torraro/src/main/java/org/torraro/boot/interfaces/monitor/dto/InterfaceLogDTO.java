package org.torraro.boot.interfaces.monitor.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 接口调用日志，torraro-interface 的接口日志创建请求体。No member of it is set or read here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InterfaceLogDTO {
}
