/*
 * Carries a request and a response ContentType that are fixed once built. Values are collected
 * through the nested Builder, which is obtained from newBuilder(), and are copied into the final
 * fields by the public constructor. Any type the Builder was not given stays null.
 */
package org.torraro.integration.sdk.domain;

import org.apache.http.entity.ContentType;

/**
 * 接口调用的配置
 *
 */
@Deprecated
public class InvokeConfiguration {

    /**
     * 请求内容类型
     */
    private final ContentType requestContentType;
    /**
     * 响应内容类型
     */
    private final ContentType responseContentType;

    /**
     * The constructor is public, but the Builder's own constructor is private, so the Builder
     * instance passed here must come from newBuilder().
     */
    public InvokeConfiguration(Builder builder) {
        this.requestContentType = builder.requestContentType;
        this.responseContentType = builder.responseContentType;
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
        /**
         * 请求内容类型
         */
        private ContentType requestContentType;
        /**
         * 响应内容类型
         */
        private ContentType responseContentType;

        private Builder() {
        }

        /**
         * Setters overwrite silently, so only the last value given before build() counts.
         */
        public Builder requestContentType(ContentType requestContentType) {
            this.requestContentType = requestContentType;
            return this;
        }

        public Builder responseContentType(ContentType responseContentType) {
            this.responseContentType = responseContentType;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several configurations.
         */
        public InvokeConfiguration build() {
            return new InvokeConfiguration(this);
        }
    }
}
