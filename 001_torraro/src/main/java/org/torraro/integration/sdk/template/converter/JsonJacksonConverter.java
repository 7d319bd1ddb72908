/*
 * Converts payloads to and from JSON with the shared ObjectMapper from JsonUtils, so that mapper's
 * settings govern both directions; any failure is logged and rethrown as ConvertException.
 */
package org.torraro.integration.sdk.template.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;

import org.torraro.core.util.JsonUtils;
import org.torraro.integration.sdk.exception.ConvertException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonJacksonConverter implements JsonConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonJacksonConverter.class);

    public JsonJacksonConverter() {
    }

    @Override
    public <T> String serialize(T entity, Charset charset) {
        try {
            // The mapper is fetched on each call rather than held in a field, so each call uses
            // whatever JsonUtils returns at that moment.
            ObjectMapper objectMapper = JsonUtils.getObjectMapper();
            return objectMapper.writeValueAsString(entity);
        } catch (Exception ex) {
            LOGGER.error("marshal payload with error: ", ex);
            throw new ConvertException("marshal payload with error", ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(String json, Class<T> entityClass) {
        ObjectMapper objectMapper = JsonUtils.getObjectMapper();
        try {
            // Mismatched or malformed JSON surfaces from readValue and is wrapped, with the cause
            // kept.
            return objectMapper.readValue(json, entityClass);
        } catch (Exception ex) {
            LOGGER.error("unmarshal payload with error: ", ex);
            throw new ConvertException("unmarshal payload with error", ex);
        }
    }

}
