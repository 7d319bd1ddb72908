/*
 * Converts a mapped parameter's string value into a Boolean, Integer, Long, Double or String
 * object, with the target type chosen by the constant.
 */
package org.torraro.boot.interfaces.infra.enums;

/**
 * 参数值转型类型
 * 1、数据类型到期望返回值类型的映射
 */
public enum ValueMappingValTypeEnum implements StringValueConverter {
    /**
     * 逻辑值
     */
    BOOLEAN {
        @Override
        public Object convertToObjectValue(String value) {
            // Only "true", in any letter case, gives true; "yes", "1" and null all give false.
            return Boolean.valueOf(value);
        }
    },

    /**
     * Integer值
     */
    INTEGER {
        @Override
        public Object convertToObjectValue(String value) {
            // Non-numeric or out-of-range text, such as "abc" or "3000000000", throws
            // NumberFormatException.
            return Integer.valueOf(value);
        }
    },

    /**
     * Long值
     */
    LONG {
        @Override
        public Object convertToObjectValue(String value) {
            return Long.valueOf(value);
        }
    },

    /**
     * Double值
     */
    DOUBLE {
        @Override
        public Object convertToObjectValue(String value) {
            return Double.valueOf(value);
        }
    },

    /**
     * String值
     */
    STRING {
        @Override
        public Object convertToObjectValue(String value) {
            // A null value becomes the text "null".
            return String.valueOf(value);
        }
    }
}
