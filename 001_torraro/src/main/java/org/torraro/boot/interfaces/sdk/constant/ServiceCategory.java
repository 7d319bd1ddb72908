package org.torraro.boot.interfaces.sdk.constant;

/**
 * 接口服务类别。The names are the values of InterfaceServerDTO.serviceCategory and the keys of
 * RequestPayloadDTO.extraAttributes.
 */
public enum ServiceCategory {
    /**
     * 内部服务
     */
    INTERNAL,
    /**
     * 外部服务
     */
    EXTERNAL,
    /**
     * 外部前置服务
     */
    EXTERNAL_FRONTAL,
    /**
     * 组合服务
     */
    COMPOSITE,
    /**
     * 数据源服务
     */
    DS,
    /**
     * 文件服务
     */
    FILE,
    /**
     * 业务对象服务
     */
    BIZ_OBJECT
}
