package org.torraro.interfaces.oauth.domain;

import org.apache.http.entity.ContentType;

/**
 * Stand-in for the framework's invoke configuration: the request and response content types and the mapping class
 * (the Groovy script whose hooks run around the third-party call).
 */
public class InvokeConfiguration {

    private final ContentType requestContentType;
    private final ContentType responseContentType;
    private final String mappingClass;

    private InvokeConfiguration(Builder builder) {
        this.requestContentType = builder.requestContentType;
        this.responseContentType = builder.responseContentType;
        this.mappingClass = builder.mappingClass;
    }

    public ContentType getRequestContentType() {
        return requestContentType;
    }

    public ContentType getResponseContentType() {
        return responseContentType;
    }

    public String getMappingClass() {
        return mappingClass;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private ContentType requestContentType;
        private ContentType responseContentType;
        private String mappingClass;

        private Builder() {
        }

        public Builder requestContentType(ContentType requestContentType) {
            this.requestContentType = requestContentType;
            return this;
        }

        public Builder responseContentType(ContentType responseContentType) {
            this.responseContentType = responseContentType;
            return this;
        }

        public Builder mappingClass(String mappingClass) {
            this.mappingClass = mappingClass;
            return this;
        }

        public InvokeConfiguration build() {
            return new InvokeConfiguration(this);
        }
    }
}
