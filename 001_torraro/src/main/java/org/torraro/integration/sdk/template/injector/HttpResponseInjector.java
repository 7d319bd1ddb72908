package org.torraro.integration.sdk.template.injector;

import org.torraro.integration.sdk.domain.ResponseData;

/**
 * <p>
 * http 响应注入器
 * </p>
 *
 */

public interface HttpResponseInjector {
    /**
     * 处理http响应对象
     *
     * @param responseData 响应对象
     */
    void inject(ResponseData responseData);
}
