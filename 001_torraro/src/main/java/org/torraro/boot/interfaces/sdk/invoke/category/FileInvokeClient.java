package org.torraro.boot.interfaces.sdk.invoke.category;

import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.monitor.aop.ExternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;

/**
 * Invocation client for file interfaces. Request data is string-typed and the file configuration
 * is supplied on each call.
 */
public interface FileInvokeClient extends ExternalMonitorEndpoint {

    /**
     * 文件服务接口调用
     *
     * @param requestData {@link RequestData} 请求数据
     * @param fileConfig  {@link FileConfigDTO} 文件接口配置
     * @return {@link ResponseData} 响应数据
     */
    <Q, S> ResponseData<S> invoke(RequestData<String> requestData,
                                  FileConfigDTO fileConfig,
                                  ApiInvokeContext apiInvokeContext);

}
