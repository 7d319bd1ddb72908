/*
 * Converts between XML text and map structures. It detects XML by parsing with dom4j, turns XML
 * into JSON text through CustomU, and turns maps, lists or single values into compact XML through
 * CustomXml. The two replace methods translate empty elements between a "-self-closing" marker
 * entry and a plain empty value, recursing through nested maps and lists. Both build new HashMaps,
 * so entry order is not kept.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.github.underscore.lodash.CustomU;
import com.github.underscore.lodash.CustomXml;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.torraro.core.util.JsonUtils;

public final class XmlUtils {

    private XmlUtils() {
    }

    public static boolean isXml(String content) {
        // Null or empty text is not XML. Otherwise any content dom4j parses counts, and any parse
        // exception yields false.
        if (Strings.isNullOrEmpty(content)) {
            return false;
        }

        try {
            DocumentHelper.parseText(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String fromXmlToJson(String content) {
        try {
            return JsonUtils.toJson(CustomU.fromXml(content));
        } catch (Exception e) {
            // On any failure the original text comes back as is, so the result may still be XML.
            return content;
        }
    }

    public static String toXml(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Collection) {
            return CustomXml.toXml((Collection) object, CustomXml.XmlStringBuilder.Step.COMPACT);
        } else if (object instanceof Map) {
            return CustomXml.toXml((Map) object, CustomXml.XmlStringBuilder.Step.COMPACT);
        } else {
            // Other objects are wrapped in a one-entry map under "value" so they get a named
            // element.
            Map<String, Object> map = new HashMap<>();
            map.put("value", object);
            return CustomXml.toXml(map, CustomXml.XmlStringBuilder.Step.COMPACT);
        }
    }

    public static Object replaceSelfClosingToEmpty(Map<String, Object> map, Object replaceValue) {
        Map<String, Object> outMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Object result;

            // The marker must be the exact string "true". As the only entry it collapses the whole
            // map to replaceValue, so {a={-self-closing=true}} becomes {a=null} in the
            // one-argument form; beside other entries it is just dropped.
            if ("-self-closing".equals(key) && "true".equals(value)) {
                if (map.size() == 1) {
                    return replaceValue;
                } else {
                    continue;
                }
            }

            if (value instanceof List) {
                List<Object> values = new ArrayList<>();

                ((List<?>) value).forEach(item -> {
                    // A map item can come back as replaceValue instead of a map, so the list may
                    // hold that value.
                    values.add(item instanceof Map ? replaceSelfClosingToEmpty((Map<String, Object>) item, replaceValue) : item);
                });

                result = values;
            } else if (value instanceof Map) {
                Map<String, Object> nestedMap = (Map<String, Object>) value;
                // An empty nested map is treated as an empty element as well.
                result = nestedMap.isEmpty() ? replaceValue : replaceSelfClosingToEmpty(nestedMap, replaceValue);
            } else {
                result = value;
            }

            outMap.put(entry.getKey(), result);
        }

        return outMap;
    }

    public static Map<String, Object> replaceSelfClosingToEmpty(Map<String, Object> map) {
        // If the top map itself holds only the marker, the result is null.
        return (Map<String, Object>) replaceSelfClosingToEmpty(map, null);
    }

    public static Map<String, Object> replaceEmptyToSelfClosing(Map<String, Object> map) {
        // One marker map instance is shared by every replaced entry at this level.
        Map<String, Object> selfClosingMap = new HashMap(1);

        selfClosingMap.put("-self-closing", "true");

        Map<String, Object> outMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            Object result;

            if (value instanceof List) {
                List<Object> values = new ArrayList<>();

                ((List<?>) value).forEach(item -> {
                    values.add(item instanceof Map ? replaceEmptyToSelfClosing((Map<String, Object>) item) : item);
                });

                result = values;
            } else if (value instanceof Map) {
                result = replaceEmptyToSelfClosing((Map<String, Object>) value);
            } else if ("".equals(value) || value == null) {
                result = selfClosingMap;
            } else {
                result = value;
            }

            outMap.put(entry.getKey(), result);
        }

        return outMap;
    }
}
