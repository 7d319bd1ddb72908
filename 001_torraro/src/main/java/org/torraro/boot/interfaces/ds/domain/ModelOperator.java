/*
 * Maps short query-parameter operator codes to the SQL-style operator text they stand for. It can
 * also turn a code back into its constant, using a lookup table built once when the enum loads.
 */
package org.torraro.boot.interfaces.ds.domain;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 查询参数操作符
 */
public enum ModelOperator {
    EQUALS("E", "="),
    GREATER_THAN("GT", ">"),
    LESS_THAN("LT", "<"),
    GREATER_EQUALS_THAN("GET", ">="),
    LESS_EQUALS_THAN("LET", "<="),
    CONTAINS("C", "LIKE"),
    NOT_EQUALS("NE", "!="),
    NOT_CONTAINS("NC", "NOT LIKE"),
    IN("IN", "IN")
    ;

    /**
     * Keyed by code. Guava's uniqueIndex makes class loading fail if two constants share a code or
     * a code is null, so each new constant needs a distinct, non-null code.
     */
    private static final Map<String, ModelOperator> LOOKUP = Maps.uniqueIndex(
            Arrays.asList(values()),
            new Function<ModelOperator, String>() {
                @Override
                public String apply(ModelOperator operator) {
                    return operator != null ? operator.getCode() : null;
                }
            });

    /**
     * 代码
     */
    private final String code;
    /**
     * 操作符含义
     */
    private final String meaning;

    ModelOperator(String code, String meaning) {
        this.code = code;
        this.meaning = meaning;
    }

    public String getCode() {
        return code;
    }

    public String getMeaning() {
        return meaning;
    }

    /**
     * The match is exact and case-sensitive: "GT" gives GREATER_THAN, while "gt" or any unlisted
     * code gives null.
     */
    public static @Nullable ModelOperator fromCode(String code) {
        return LOOKUP.get(code);
    }
}
