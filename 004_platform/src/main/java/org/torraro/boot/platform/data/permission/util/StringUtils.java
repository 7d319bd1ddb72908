package org.torraro.boot.platform.data.permission.util;

/**
 * String checks of the data-permission part.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }
}
