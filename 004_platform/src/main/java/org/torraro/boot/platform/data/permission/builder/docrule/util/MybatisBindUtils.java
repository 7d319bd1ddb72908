package org.torraro.boot.platform.data.permission.builder.docrule.util;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * MyBatis {@code <bind>} 生成工具: writes a value as an OGNL literal (Long 1L, a collection {1L, 2L}, text
 * "a", null) so the script's tests and #{...} parameters read it
 */
public final class MybatisBindUtils {

    private static final String BIND = "<bind name=\"%s\" value=\"%s\"/>\n";

    private MybatisBindUtils() {
    }

    public static String bindLong(String name, Long value) {
        return bind(name, value);
    }

    /**
     * A null collection is bound as an empty one, which {@code <foreach>} accepts.
     */
    public static String bindCollection(String name, Collection<Long> values) {
        return bind(name, values == null ? Collections.emptyList() : values);
    }

    public static String bind(String name, Object value) {
        return String.format(BIND, name, literal(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
    }

    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(MybatisBindUtils::literal).collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof Integer) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
