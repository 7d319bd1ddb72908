package org.torraro.starter.interfaces.assertion.model;

import java.util.Map;

/**
 * Stand-in for the framework's view of a third-party answer that assertions check.
 */
public class HttpResponseData<T> {

    private final String status;
    private final String message;
    private final T payload;
    private final Map<String, Object> headers;
    private final Long duration;

    public HttpResponseData(String status, String message, T payload, Map<String, Object> headers, Long duration) {
        this.status = status;
        this.message = message;
        this.payload = payload;
        this.headers = headers;
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getPayload() {
        return payload;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Long getDuration() {
        return duration;
    }
}
