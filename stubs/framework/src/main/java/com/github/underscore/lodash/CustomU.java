package com.github.underscore.lodash;

import java.util.Map;

/**
 * Stand-in for the framework's XML reader next to underscore: hands on to underscore's {@link U}.
 */
public final class CustomU {

    private CustomU() {
    }

    public static Map<String, Object> fromXmlMap(String xml) {
        return U.fromXmlMap(xml);
    }

    public static Object fromXml(String xml) {
        return U.fromXml(xml);
    }
}
