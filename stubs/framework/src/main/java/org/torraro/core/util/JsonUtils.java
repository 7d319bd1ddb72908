package org.torraro.core.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import io.pelnetro.core.exception.CommonException;

/**
 * Stand-in for the framework's shared ObjectMapper: unknown properties are ignored, Java time types are known.
 */
public final class JsonUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new JavaTimeModule());

    private JsonUtils() {
    }

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    public static String toJson(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new CommonException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : OBJECT_MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new CommonException(e);
        }
    }
}
