package org.torraro.boot.interfaces.infra.enums;

/**
 * 值映射表达式类型枚举
 */
public enum ValueMappingExprTypeEnum {
  /**
   * 常量
   * 表达式
   * 报文字段
   */
  CONSTANT,
  EXPR,
  PACKET_FIELD
}
