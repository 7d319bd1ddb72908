package org.torraro.boot.interfaces.sdk.feign;

import org.torraro.boot.interfaces.monitor.aop.ExternalMonitorEndpoint;
import org.torraro.integration.sdk.domain.RequestApiContext;
import org.torraro.integration.sdk.domain.ResponseData;

/**
 * 内部服务调用代理: 通过负载均衡的 Feign 客户端按服务名调用
 */
public interface BootInterfaceFeignInvokeProxy extends ExternalMonitorEndpoint {

    /**
     * 调用内部服务
     *
     * @param requestApiContext 请求数据及调用上下文
     * @return 响应数据
     */
    ResponseData<Object> invoke(RequestApiContext requestApiContext);
}
