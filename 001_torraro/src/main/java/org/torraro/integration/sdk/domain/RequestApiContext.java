/*
 * Pairs a request's RequestData with its ApiInvokeContext so both can be passed as a single value.
 * There are no setters, so the fields are filled only by Builder.build. Any part not given to the
 * Builder stays null.
 */
package org.torraro.integration.sdk.domain;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

/**
 * 结构体
 *
 */
public class RequestApiContext {

    /**
     * 请求数据
     */
    private RequestData<?> requestData;

    /**
     * 接口调用相关的上下文
     */
    private ApiInvokeContext apiInvokeContext;

    public RequestData<?> getRequestData() {
        return requestData;
    }

    public ApiInvokeContext getApiInvokeContext() {
        return apiInvokeContext;
    }

    public static final class Builder {
        private RequestData<?> requestData;
        private ApiInvokeContext apiInvokeContext;

        private Builder() {
        }

        /**
         * This static factory is the only way to obtain a Builder, because its constructor is
         * private.
         */
        public static Builder builder() {
            return new Builder();
        }

        public Builder requestData(RequestData<?> requestData) {
            this.requestData = requestData;
            return this;
        }


        public Builder apiInvokeContext(ApiInvokeContext apiInvokeContext) {
            this.apiInvokeContext = apiInvokeContext;
            return this;
        }

        /**
         * Each call creates a new context from the builder's current fields. Calling build again
         * after a setter yields a second instance, while contexts already built keep their values.
         */
        public RequestApiContext build() {
            RequestApiContext requestApiContext = new RequestApiContext();
            requestApiContext.apiInvokeContext = this.apiInvokeContext;
            requestApiContext.requestData = this.requestData;
            return requestApiContext;
        }
    }
}
