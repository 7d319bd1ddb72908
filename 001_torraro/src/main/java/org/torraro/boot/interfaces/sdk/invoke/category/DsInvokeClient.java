package org.torraro.boot.interfaces.sdk.invoke.category;

import org.torraro.boot.interfaces.monitor.aop.ExternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.starter.driver.core.session.DriverSession;
import org.springframework.data.domain.Pageable;

/**
 * 数据源接口调用客户端
 *
 */
public interface DsInvokeClient extends ExternalMonitorEndpoint {

    /**
     * 数据源接口调用
     *
     * @param requestData   {@link RequestData} 请求数据
     * @param pageRequest   {@link Pageable} 逻辑分页参数
     * @param execution     执行内容
     * @param driverSession {@link DriverSession} 驱动Session
     * @return {@link ResponseData} 响应数据
     */
    <Q, S> ResponseData<S> invoke(RequestData<String> requestData,
                                  Pageable pageRequest,
                                  String execution,
                                  DriverSession driverSession,
                                  ApiInvokeContext apiInvokeContext);

}
