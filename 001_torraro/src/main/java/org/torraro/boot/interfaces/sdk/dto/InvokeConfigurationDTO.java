/*
 * Holds the request and response ContentType for one invocation in two final fields, so an
 * instance never changes after construction. It is made either with the two-argument constructor
 * or through newBuilder(), whose methods collect values and whose build() copies them into a new
 * object. Any value that is not given stays null.
 */
package org.torraro.boot.interfaces.sdk.dto;

import org.apache.http.entity.ContentType;

public class InvokeConfigurationDTO {

    private final ContentType requestContentType;

    private final ContentType responseContentType;

    /**
     * Copies the builder's current values, so changing the builder after build() leaves earlier
     * instances untouched.
     */
    public InvokeConfigurationDTO(Builder builder) {
        requestContentType = builder.requestContentType;
        responseContentType = builder.responseContentType;
    }

    public InvokeConfigurationDTO(ContentType requestContentType, ContentType responseContentType) {
        this.requestContentType = requestContentType;
        this.responseContentType = responseContentType;
    }

    public ContentType getRequestContentType() {
        return requestContentType;
    }

    public ContentType getResponseContentType() {
        return responseContentType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private ContentType requestContentType;

        private ContentType responseContentType;

        private Builder() {
        }

        public Builder requestContentType(ContentType val) {
            requestContentType = val;
            return this;
        }

        public Builder responseContentType(ContentType val) {
            responseContentType = val;
            return this;
        }

        public InvokeConfigurationDTO build() {
            return new InvokeConfigurationDTO(this);
        }
    }
}
