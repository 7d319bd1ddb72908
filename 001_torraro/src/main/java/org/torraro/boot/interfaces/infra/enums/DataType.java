package org.torraro.boot.interfaces.infra.enums;

/**
 * 参数值数据类型
 */
public enum DataType {
  /**
   * 字符类型
   * 整数类型
   * Long类型
   * Float类型
   * Double类型
   * Date日期
   * 时间
   * 时间戳
   * 逻辑值
   */
  VARCHAR,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  DATE,
  TIME,
  TIMESTAMP,
  BOOLEAN
}
