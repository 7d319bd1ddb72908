package org.torraro.boot.interfaces.sdk.constant;

/**
 * 数据源接口表达式类型
 */
public enum DsExprType {
    /**
     * 自定义SQL
     */
    SQL,
    /**
     * 数据库对象
     */
    DBO
}
