package org.torraro.boot.interfaces.infra.enums;

/**
 * 脱敏位置枚举
 */
public enum DesensitizeTypeEnum {
  /**
   * 前
   * 后
   * 中
   */
  FRONT,
  BEHIND,
  MIDDLE
}
