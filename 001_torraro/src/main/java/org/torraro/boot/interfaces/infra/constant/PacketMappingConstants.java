/*
 * Constants for packet mapping: level names, cache key prefixes, value-mapping operators and
 * precompiled regular expressions for parsing condition strings. The cache prefixes repeat
 * literals from BootInterfaceConstant.CachePrefix.
 */
package org.torraro.boot.interfaces.infra.constant;

import java.util.regex.Pattern;

/**
 * packet mapping constants for interface adapter
 *
 */
public interface PacketMappingConstants {

    interface MappingLevel {
        /**
         * 映射级别: 请求
         */
        String LEVEL_REQ = "REQUEST";

        /**
         * 映射级别: 响应
         */
        String LEVEL_RES = "RESPONSE";
    }

    /**
     * 缓存前缀
     */
    interface CachePrefix {
        /**
         * 缓存配置的前缀
         */
        String CACHE_CONFIG_PREFIX = "hitf:config";
        /**
         * Same literals as the matching BootInterfaceConstant.CachePrefix fields.
         */
        String INTERFACE_MAP_KEY_PREFIX = "interface";
        String CAST_MAP_KEY_PREFIX = "cast";
        String CAST_HEADER_MAP_KEY_PREFIX = "header";
        String CAST_LINE_MAP_KEY_PREFIX = "cast_line";
        String TRANSFORM_MAP_KEY_PREFIX = "transform";
        String CAST_MAPPING_TARGET_MAP_KEY_PREFIX = "mapping_target";
        String CAST_MAPPING_SOURCE_MAP_KEY_PREFIX = "mapping_source";
        String CAST_EXPR_RULE_MAP_KEY_PREFIX = "expr_rule";

        String CAST_KEY_PREFIX = "CAST";
    }

    /**
     * 值映射配置值操作符
     */
    interface ValueMappingOperator {
        String QUOT_ESCAPE = "\"";

        /**
         * GE and LE start with the GT and LT characters. When matching by prefix, test ">=" and
         * "<=" first, or ">=" is read as ">".
         */
        String GT = ">";

        String GE = ">=";

        String LT = "<";

        String LE = "<=";

        String EQ = "==";
    }

    /**
     * 值映射 - 条件配置正则串
     */

    interface ValueMappingConditionPattern {
        /**
         * 将值映射的条件表达式做解析, 获取数据域头的参数
         */
        Pattern PATTERN = Pattern.compile("\\{([a-zA-Z0-9]+\\.?)+}");

        /**
         * 参数值为 包含 的场景, 需要解析成标准表达式格式, 匹配
         */
        Pattern CONTAINS_SUB_EXPR_PATTERN = Pattern.compile("\\w+\\s+contains\\s+'*\\w+'*");


        /**
         * The contains pattern also matches inside "a not contains 'b'", since \w+ can take "not".
         * So test this pattern first.
         */
        Pattern NOT_CONTAINS_SUB_EXPR_PATTERN = Pattern.compile("\\w+\\s+not contains\\s+'*\\w+'*");

        /**
         * 参数值为 包含 的场景, 正则替换, 变量
         */
        Pattern CONTAINS_PATTERN = Pattern.compile("\\b\\w+(?=\\s*contains)|(?<=contains)\\s+'*\\w+'*");


        /**
         * For `a not contains 'b'` it finds `a` and ` 'b'`; the second match keeps its leading
         * space and quotes.
         */
        Pattern NOT_CONTAINS_PATTERN = Pattern.compile("\\b\\w+(?=\\s*not contains)|(?<=not contains)\\s+'*\\w+'*");

        /**
         * 匹配变量名中的 .
         */
        Pattern VARIABLE_DOT_PATTERN = Pattern.compile("(?<=\\w)\\.(?=[a-zA-Z])");

        /**
         * 匹配比较符后被 ' 包裹的数字
         */
        Pattern NUMBER_LITERAL_PATTERN = Pattern.compile("(?<=[><=]\\s)'\\d+(\\.\\d+)?'");
    }

}
