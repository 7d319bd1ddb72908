/*
 * Says whether a SpEL value type is predefined or self-defined.
 */
package org.torraro.boot.interfaces.infra.enums;

/**
 * cpaas内置类型枚举
 */
public enum SourceTypeEnum {
  /**
   * Spel预定义值类型
   * Spel自定义值类型
   */
  PREDEFINE,
  SELF_DEFINE
}
