package org.torraro.boot.interfaces.monitor.dto;

/**
 * 接口操作服务的实现方式
 */
public enum SupportTypeEnum {
    /**
     * 通过Feign调用接口平台服务
     */
    FEIGN,
    /**
     * 接口平台服务内部调用
     */
    INTERNAL
}
