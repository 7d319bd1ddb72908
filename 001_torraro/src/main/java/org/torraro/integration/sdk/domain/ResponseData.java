/*
 * Holds the result of a call: status, message, typed payload, raw body, content type, headers,
 * elapsed duration, raw payload bytes with a file name, and third-party headers. newBuilder()
 * starts empty, while newBuilder(ResponseData) copies every field of an existing response by
 * reference. build() passes the builder's values straight to the private constructor without
 * defaults or checks. After building, only payloadBytes and contentType can be replaced, through
 * their setters.
 */
package org.torraro.integration.sdk.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import org.apache.http.entity.ContentType;

public class ResponseData<T> {

    private String status;

    private String message;

    private T payload;

    /**
     * This and the other JsonIgnore fields are left out when Jackson serializes the response.
     */
    @JsonIgnore
    private byte[] payloadBytes;

    @JsonIgnore
    private String fileName;

    private Object body;
    private ContentType contentType;
    private Map<String, Object> headers;

    @JsonIgnore
    private Map<String, Object> thirdPartyHeaders;
    private Long duration;

    private ResponseData(Builder<T> builder) {
        this.status = builder.status;
        this.message = builder.message;
        this.payload = builder.payload;
        this.body = builder.body;
        this.contentType = builder.contentType;
        this.headers = builder.headers;
        this.duration = builder.duration;
        this.payloadBytes = builder.payloadBytes;
        this.fileName = builder.fileName;
        this.thirdPartyHeaders = builder.thirdPartyHeaders;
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

    public Object getBody() {
        return body;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getThirdPartyHeaders() {
        return thirdPartyHeaders;
    }

    public Long getDuration() {
        return duration;
    }

    public byte[] getPayloadBytes() {
        return payloadBytes;
    }

    /**
     * Stores the given array as is, without copying it.
     */
    public void setPayloadBytes(byte[] bytes) {
        this.payloadBytes = bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setting a field on the returned builder leaves the source unchanged. Changes made inside the
     * shared headers maps or byte array, however, are seen by both.
     */
    public static Builder newBuilder(ResponseData copy) {
        Builder builder = new Builder();
        builder.status = copy.getStatus();
        builder.message = copy.getMessage();
        builder.payload = copy.getPayload();
        builder.body = copy.getBody();
        builder.contentType = copy.getContentType();
        builder.headers = copy.getHeaders();
        builder.duration = copy.getDuration();
        builder.payloadBytes = copy.getPayloadBytes();
        builder.fileName = copy.getFileName();
        builder.thirdPartyHeaders = copy.getThirdPartyHeaders();
        return builder;
    }

    /**
     * Replaces the content type after building; a later newBuilder(copy) picks up whichever value
     * is current.
     */
    public void setContentType(ContentType responseContentType) {
        this.contentType = responseContentType;
    }

    /**
     * Every field starts null and build() fills nothing in, so parts never set come back null from
     * the getters.
     */
    public static final class Builder<T> {
        private String status;
        private String message;
        private T payload;
        private Object body;
        private ContentType contentType;
        private Long duration;
        private Map<String, Object> headers;
        private byte[] payloadBytes;
        private String fileName;
        private Map<String, Object> thirdPartyHeaders;

        private Builder() {
        }


        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }
        
        public Builder payload(T payload) {
            this.payload = payload;
            return this;
        }
        
        public Builder body(Object body) {
            this.body = body;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder headers(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder payloadBytes(byte[] payloadBytes) {
            this.payloadBytes = payloadBytes;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder thirdPartyHeaders(Map<String, Object> thirdPartyHeaders) {
            this.thirdPartyHeaders = thirdPartyHeaders;
            return this;
        }

        public ResponseData build() {
            return new ResponseData(this);
        }
    }
}
