package org.torraro.integration.sdk.template.injector;

import org.apache.http.client.methods.RequestBuilder;

/**
 * <p>
 * http请求对象注入器
 * </p>
 *
 */

public interface HttpRequestInjector {
    /**
     * 处理请求对象
     *
     * @param requestBuilder 请求对象
     */
    void inject(RequestBuilder requestBuilder);
}
