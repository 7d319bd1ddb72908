package org.torraro.boot.platform.data.permission.constant;

/**
 * 单据维度规则类型: how a dimension's field meets the grants
 */
public enum DocDimRuleType {
    /**
     * the column's value among the granted values (IN)
     */
    COLUMN_IN,
    /**
     * a granted value equal to the column's value (EXISTS)
     */
    COLUMN,
    /**
     * the field is a SQL expression whose values are granted
     */
    SUB_SELECT
}
