/*
 * Links model field types to Java classes by storing each constant's fully qualified class name,
 * so a stored type string can be turned back into a constant by a linear search.
 */
package org.torraro.boot.customize.util;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.time.OffsetTime;

/**
 * 模型字段的Java类型, valued by the Java class name.
 */
public enum ModelDataType {
    STRING(String.class),
    BOOLEAN(Boolean.class),
    BYTE(Byte.class),
    SHORT(Short.class),
    INTEGER(Integer.class),
    LONG(Long.class),
    BIG_DECIMAL(BigDecimal.class),
    FLOAT(Float.class),
    DOUBLE(Double.class),
    BYTE_ARRAY(byte[].class),
    Date(java.sql.Date.class),
    TIME(java.sql.Time.class),
    Timestamp(java.sql.Timestamp.class),
    OFFSET_TIME(OffsetTime.class),
    OFFSET_DATE_TIME(OffsetDateTime.class),
    OBJECT(Object.class);

    private final String value;

    ModelDataType(Class<?> type) {
        // getName gives the binary name, so BYTE_ARRAY stores "[B" rather than "byte[]"; a string
        // to convert must use that form.
        this.value = type.getName();
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the type of the Java class name, OBJECT when unknown
     */
    public static ModelDataType convertFromValue(String value) {
        for (ModelDataType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        // An unmatched or null name falls back to OBJECT instead of failing; calling equals on the
        // stored value keeps null from throwing.
        return OBJECT;
    }
}
