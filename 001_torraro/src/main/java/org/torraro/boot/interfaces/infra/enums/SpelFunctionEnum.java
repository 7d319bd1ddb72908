/*
 * Lists the built-in SpEL functions, each with the name it is called by and a descriptor of the
 * static method it binds to.
 */
package org.torraro.boot.interfaces.infra.enums;

/**
 * Spel预定义函数枚举，其他函数的自定义扩展，在代码中需要有方法引用的注册
 * 1、函数操作
 */
public enum SpelFunctionEnum {
  /**
   * The descriptor gives the class name, then "@", then the method name, then each parameter type
   * after a "|". Here that is StringUtils.startsWith(CharSequence, CharSequence).
   */
  STARTSWITH("startsWith","org.apache.commons.lang3.StringUtils@startsWith|java.lang.CharSequence|java.lang.CharSequence"),
  ENDSWITH("endsWith","org.apache.commons.lang3.StringUtils@endsWith|java.lang.CharSequence|java.lang.CharSequence"),
  CONTAINS("contains","org.apache.commons.lang3.StringUtils@contains|java.lang.CharSequence|java.lang.CharSequence");

  private String functionName;

  private String functionMethod;


  SpelFunctionEnum(String functionName, String functionMethod) {
    this.functionName = functionName;
    this.functionMethod = functionMethod;
  }

  public String getFunctionName() {
    return functionName;
  }

  /**
   * Each enum constant is one shared instance, so this setter changes the name for every user of
   * that constant in the running JVM.
   */
  public SpelFunctionEnum setFunctionName(String functionName) {
    this.functionName = functionName;
    return this;
  }

  public String getFunctionMethod() {
    return functionMethod;
  }

  public SpelFunctionEnum setFunctionMethod(String functionMethod) {
    this.functionMethod = functionMethod;
    return this;
  }
}
