package org.torraro.boot.interfaces.infra.enums;

/**
 * 报文值映射类型枚举
 */
public enum PacketValueMappingTypeEnum {
  /**
   * 常量转型
   * LOV转型
   * SQL转型
   * EXPR转型，表达式
   * 日期转型
   * 值脱敏
   */
  VAL,
  LOV,
  SQL,
  EXPR,
  DATE_TIME,
  DESENSITIZE
}
