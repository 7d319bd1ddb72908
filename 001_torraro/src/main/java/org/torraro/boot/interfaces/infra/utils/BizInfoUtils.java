/*
 * Merges business parameters into a JSON object string of string keys and values. The JSON is
 * parsed into a map, each entry of bizInfoMap is written over it, and the map is serialized back.
 * Any failure is logged and the original string is returned unchanged.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 业务参数处理
 * </p>
 */
public final class BizInfoUtils {

    private static final Logger logger = LoggerFactory.getLogger(BizInfoUtils.class);

    private BizInfoUtils() {
    }

    /**
     * 将 bizInfoMap 中的参数合并至 invokeKeyValue 中, 同名参数以 bizInfoMap 中为准
     *
     * @param invokeKeyValue 接口静态变量
     * @param bizInfoMap     内部参数传递
     * @param objectMapper   序列化对象
     * @return String
     */
    public static String merge(final String invokeKeyValue,
                               final Map<String, Object> bizInfoMap,
                               final ObjectMapper objectMapper) {
        try {
            // Starting from an empty map lets a null or empty invokeKeyValue still receive the
            // business entries.
            Map<String, String> invokeKeyValueMap = new HashMap<>(8);
            if (StringUtils.isNotEmpty(invokeKeyValue)) {
                // The text must be a JSON object. Anything Jackson cannot read as Map<String,
                // String> throws and falls through to the catch.
                invokeKeyValueMap = objectMapper.readValue(invokeKeyValue, new TypeReference<Map<String, String>>() {
                });
            }
            if (MapUtils.isNotEmpty(bizInfoMap)) {
                for (Map.Entry<String, Object> entry : bizInfoMap.entrySet()) {
                    String value;
                    if (entry.getValue() instanceof String) {
                        value = (String) entry.getValue();
                    } else {
                        // Non-string values become their JSON text, for example 5 → "5" and
                        // {"a":1} → "{\"a\":1}". A String value is stored as is, without added
                        // quotes.
                        value = objectMapper.writeValueAsString(entry.getValue());
                    }
                    // put overwrites, so for a key present in both inputs the bizInfoMap value
                    // wins.
                    invokeKeyValueMap.put(entry.getKey(), value);
                }
            }
            // An empty merged map, from null, "" or "{}" with no business entries, returns the
            // input exactly as given rather than "{}".
            return invokeKeyValueMap.isEmpty()
                    ? invokeKeyValue : objectMapper.writeValueAsString(invokeKeyValueMap);
        } catch (Exception e) {
            // Only the exception message is logged; the stack trace is dropped.
            logger.error("merge bizInfo to invokeKeyValue error {}", e.getMessage());
        }
        return invokeKeyValue;
    }

}
