/*
 * Runs an API-style interface call in three steps over the server and interface read from the
 * invoke context. It first reroutes the call to a mock when the interface asks for it, then lets
 * the subclass build the request data, then lets the subclass send it with the server's service
 * type.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import io.pelnetro.core.oauth.CustomUserDetails;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.service.InterfacePermissionService;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 公共Api接口调用器
 *
 */
public abstract class AbstractApiInvoker<Q> extends AbstractGeneralInvoker<Q> {

    @Autowired
    private InterfacePermissionService interfacePermissionService;

    /**
     * Defaults to torraro-interface. It is used as the domain URL when a mocked interface is
     * rerouted.
     */
    @Value("${torraro.service.interface.name:torraro-interface}")
    private String hItfServiceName;

    @Override
    protected ResponseData handleActualInvoke(RequestPayloadDTO requestPayloadDTO, CustomUserDetails customUserDetails, ApiInvokeContext apiInvokeContext) throws Exception {
        InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();

        //当接口配置模式为开发模式时，则需要Mock接口
        if (null != interfaceDTO.getMockFlag() && interfaceDTO.getMockFlag()) {
            // Mock mode rewrites the context's DTOs in place before the request is built, so
            // constructRequestData and anything later that reads the context see the rerouted
            // target; a null flag counts as off.
            doApiMock(interfaceServerDTO, interfaceDTO);
        }
        // 构建请求数据
        RequestData<Q> requestData = constructRequestData(interfaceServerDTO, interfaceDTO, requestPayloadDTO, apiInvokeContext);
        return doInvoke(requestData, interfaceServerDTO.getServiceType(), apiInvokeContext);
    }

    private void doApiMock(InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO) {
        interfaceServerDTO.setDomainUrl(hItfServiceName);
        interfaceServerDTO.setServiceCategory(ServiceCategory.INTERNAL.name());
        // Points at the mock endpoint of the interface's mock group: mock group 42 gives
        // /v1/mocks/42 on the host named by hItfServiceName. The service type is left unchanged.
        interfaceDTO.setInterfaceUrl("/v1/mocks/" + interfaceDTO.getMockGroupId());
    }

    /**
     * Receives the request built by constructRequestData and the server's service type unchanged.
     */
    abstract protected ResponseData doInvoke(RequestData<Q> requestData, String serviceType, ApiInvokeContext apiInvokeContext) throws Exception;

    abstract protected RequestData<Q> constructRequestData(InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext);

}
