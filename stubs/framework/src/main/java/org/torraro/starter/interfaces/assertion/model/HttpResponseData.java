package org.torraro.starter.interfaces.assertion.model;

import java.util.Map;

/**
 * Stand-in for the framework's view of a third-party answer that assertions check: its status, headers and
 * payload (the message and duration it is built with are not checked).
 */
public class HttpResponseData<T> {

    private final String status;
    private final T payload;
    private final Map<String, Object> headers;

    public HttpResponseData(String status, String message, T payload, Map<String, Object> headers, Long duration) {
        this.status = status;
        this.payload = payload;
        this.headers = headers;
    }

    public String getStatus() {
        return status;
    }

    public T getPayload() {
        return payload;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }
}
