package org.torraro.boot.interfaces.sdk.invoke.category;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.infra.enums.BizObjectExecType;
import org.torraro.boot.interfaces.monitor.aop.ExternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.BizObjRequestDTO;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;

/**
 * 后台业务对象接口调用客户端
 *
 */
public interface BizObjectInvokeClient extends ExternalMonitorEndpoint {

    /**
     * 后台业务对象接口调用
     *
     * @param requestData   {@link RequestData} 请求数据
     * @param execType      {@link BizObjectExecType} 业务对象执行类型
     * @param bizObjRequest {@link BizObjRequestDTO} 通用执行请求
     * @param config        {@link BizObjectConfigDTO} 业务对象配置
     * @return {@link ResponseData} 响应数据
     */
    <Q, S> ResponseData<S> invoke(RequestData<String> requestData,
                                  BizObjectExecType execType,
                                  BizObjRequestDTO bizObjRequest,
                                  BizObjectConfigDTO config,
                                  ApiInvokeContext apiInvokeContext);

}
