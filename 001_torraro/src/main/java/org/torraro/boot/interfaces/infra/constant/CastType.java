package org.torraro.boot.interfaces.infra.constant;

/**
 *
 *
 * 概述 取值类型
 *
 *
 */
public enum CastType {
    /**
     * 表达式取值模式
     */
    EXPR,
    /**
     * SQL取值模式
     */
    SQL,
    /**
     * 取值字段模式
     */
    VAL,
    /**
     * LOV取值字段模式
     */
    LOV
}
