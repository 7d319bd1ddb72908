package org.torraro.starter.interfaces.assertion;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.jayway.jsonpath.JsonPath;
import org.apache.commons.lang3.StringUtils;
import org.torraro.starter.interfaces.assertion.model.HttpAssertion;

/**
 * Stand-in for the framework's registry of assertion handles by subject name. STATUS compares the status, HEADER
 * the value of the header named by the assertion's field (names ignore case), BODY the body, or with a field the
 * value that JsonPath finds there (nothing found, or a body that is no JSON, gives no value).
 */
public final class HttpAssertHandleContainer {

    private static final Map<String, HttpAssertHandle> HANDLES = new ConcurrentHashMap<>();

    static {
        register(HttpAssertion.Subject.STATUS.name(), (data, assertion) ->
                assertion.getComparison().test(data.getStatus(), assertion.getValue()));
        register(HttpAssertion.Subject.HEADER.name(), (data, assertion) -> {
            String actual = data.getHeaders() == null ? null : data.getHeaders().entrySet().stream()
                    .filter(header -> StringUtils.equalsIgnoreCase(header.getKey(), assertion.getField()))
                    .map(header -> Objects.toString(header.getValue(), null)).findFirst().orElse(null);
            return assertion.getComparison().test(actual, assertion.getValue());
        });
        register(HttpAssertion.Subject.BODY.name(), (data, assertion) -> {
            String body = Objects.toString(data.getPayload(), null);
            String actual = body;
            if (StringUtils.isNotBlank(assertion.getField())) {
                try {
                    actual = body == null ? null : Objects.toString(JsonPath.read(body, assertion.getField()), null);
                } catch (RuntimeException e) {
                    actual = null;
                }
            }
            return assertion.getComparison().test(actual, assertion.getValue());
        });
    }

    private HttpAssertHandleContainer() {
    }

    private static void register(String subject, HttpAssertHandle handle) {
        HANDLES.put(subject, handle);
    }

    public static HttpAssertHandle getHttpAssertHandle(String subject) {
        return HANDLES.get(subject);
    }
}
