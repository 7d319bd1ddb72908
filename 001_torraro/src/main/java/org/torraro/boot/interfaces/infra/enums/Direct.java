/*
 * Marks a parameter as incoming (IN) or outgoing (OUT).
 */
package org.torraro.boot.interfaces.infra.enums;

public enum Direct {
  /**
   * 入参
   * 出参
   */
  IN,
  OUT
}
