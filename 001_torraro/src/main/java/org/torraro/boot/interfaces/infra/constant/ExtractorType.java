package org.torraro.boot.interfaces.infra.constant;

/**
 *
 *
 * 概述 提取数据类型
 *
 *
 */
public enum ExtractorType {
    // 取常量值
    CONSTANT,
    // 取数据表达式
    EXPR,
    // 取数据包字段
    PACKET_FIELD
}
