package org.torraro.core.util;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.pelnetro.core.exception.CommonException;
import org.springframework.http.ResponseEntity;

/**
 * Stand-in for the framework's reader of remote answers: the JSON body of a 2xx answer read into the asked type;
 * a missing answer, another status or a body with {@code "failed": true} is an error.
 */
public final class ResponseUtils {

    /**
     * True when the answer is a failure.
     */
    public static final Predicate<ResponseEntity<String>> DEFAULT_NOT_2XX_SUCCESSFUL =
            entity -> entity == null || !entity.getStatusCode().is2xxSuccessful();

    private static final Consumer<Exception> RETHROW = e -> {
        throw e instanceof CommonException ? (CommonException) e : new CommonException(e);
    };

    private ResponseUtils() {
    }

    public static <T> T getResponse(ResponseEntity<String> entity, Class<T> type) {
        return read(entity, JsonUtils.getObjectMapper().constructType(type), DEFAULT_NOT_2XX_SUCCESSFUL, RETHROW);
    }

    public static <T> T getResponse(ResponseEntity<String> entity, TypeReference<T> type) {
        return getResponse(entity, type, DEFAULT_NOT_2XX_SUCCESSFUL, RETHROW);
    }

    public static <T> T getResponse(ResponseEntity<String> entity, TypeReference<T> type,
                                    Predicate<ResponseEntity<String>> failure, Consumer<Exception> onError) {
        return read(entity, JsonUtils.getObjectMapper().constructType(type.getType()), failure, onError);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(ResponseEntity<String> entity, JavaType type,
                              Predicate<ResponseEntity<String>> failure, Consumer<Exception> onError) {
        if (failure.test(entity)) {
            onError.accept(new CommonException("error.network", entity == null ? null : entity.getBody()));
            return null;
        }
        String body = entity.getBody();
        if (body == null || type.getRawClass() == String.class) {
            return (T) body;
        }
        ObjectMapper mapper = JsonUtils.getObjectMapper();
        try {
            if (body.startsWith("{")) {
                Map<String, Object> map = mapper.readValue(body, Map.class);
                if (Boolean.TRUE.equals(map.get("failed"))) {
                    onError.accept(new CommonException(String.valueOf(map.get("code")), map.get("message")));
                    return null;
                }
            }
            return mapper.readValue(body, type);
        } catch (IOException e) {
            onError.accept(e);
            return null;
        }
    }
}
