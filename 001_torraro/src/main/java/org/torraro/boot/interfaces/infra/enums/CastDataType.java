package org.torraro.boot.interfaces.infra.enums;

/**
 * Adding or reordering constants changes ordinal() and values() order.
 */
public enum CastDataType {
  /**
   * REST http源请求路径参数
   * SOAP
   */
  REST,
  SOAP
}
