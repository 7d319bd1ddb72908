package org.torraro.boot.interfaces.sdk.auth;

/**
 * 接口认证配置的级别
 */
public enum InterfaceAuthLevel {

    /**
     * 服务级, 服务下所有接口共用
     */
    SERVER,

    /**
     * 接口级, 优先于服务级
     */
    INTERFACE
}
