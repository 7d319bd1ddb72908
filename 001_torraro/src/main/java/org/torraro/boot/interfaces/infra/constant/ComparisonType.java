/*
 * Comparison operators for conditions, including containment and null checks.
 */
package org.torraro.boot.interfaces.infra.constant;

/**
 *
 *
 * 概述 比较类型
 *
 *
 */
public enum ComparisonType {
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    CONTAINS,
    NOT_CONTAINS,
    IS_NULL,
    IS_NOT_NULL
}
