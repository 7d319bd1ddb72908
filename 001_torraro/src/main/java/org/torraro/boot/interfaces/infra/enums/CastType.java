package org.torraro.boot.interfaces.infra.enums;

/**
 * Adding or reordering constants changes ordinal() and values() order.
 */
public enum CastType {
  /**
   * 数据转型类型
   * EXPR 表达式转型，SQL SQL查询转换，URL URL映射转换，VAL 常量映射
   */
  EXPR,
  LOV,
  SQL,
  URL,
  VAL
}
