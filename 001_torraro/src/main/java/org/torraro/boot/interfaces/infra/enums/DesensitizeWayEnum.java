package org.torraro.boot.interfaces.infra.enums;

/**
 * 脱敏方式枚举
 */
public enum DesensitizeWayEnum {
  /**
   * 掩码方式脱敏
   * 敏感词替换
   * 哈希摘要
   * 替换字符
   * 截取
   */
  MASK,
  SENSITIVE,
  HASH,
  REPLACE,
  TRUNCATION
}
