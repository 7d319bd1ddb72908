/*
 * Runs a business-object interface call. It reads the requested execution type from the payload's
 * extra attributes, loads the interface's business-object config from the cache helper, and
 * refuses the call when that type is not among those the config allows. Only after both checks
 * does it build the two request parts, a subclass-made BizObjRequestDTO and plain request data
 * holding the request parameters. It then passes both, with the type and the config, to the
 * subclass's doInvoke.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.infra.enums.BizObjectExecType;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.BizObjRequestDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;

/**
 * 后台业务对象接口调用器
 *
 */
public abstract class AbstractBizObjectInvoker extends AbstractGeneralInvoker<String> {

    @Override
    protected ResponseData<String> handleActualInvoke(RequestPayloadDTO requestPayloadDTO,
                                                      CustomUserDetails customUserDetails,
                                                      ApiInvokeContext apiInvokeContext) throws Exception {

        // Needs an extra-attributes entry under the BIZ_OBJECT key. A missing bizObjExecType value
        // becomes the string "null" through Objects.toString before resolve sees it.
        BizObjectExecType bizObjectExecType =
                BizObjectExecType.resolve(Objects.toString(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.BIZ_OBJECT)
                        .get("bizObjExecType")));

        // 获取业务对象配置
        InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        BizObjectConfigDTO bizObjectConfigDTO = getInterfaceServerCacheHelper().fetchBizObjectConfig(
                interfaceServerDTO.getTenantId(),
                interfaceServerDTO.getNamespace(),
                interfaceServerDTO.getServerCode(),
                interfaceDTO.getInterfaceCode(),
                BizObjectConfigDTO.class);
        // A config missing from the cache stops the call with error.hitf.biz_object.invalid before
        // any request is built.
        Optional.ofNullable(bizObjectConfigDTO).orElseThrow(() -> new CommonException("error.hitf.biz_object.invalid"));

        Set<BizObjectExecType> allowedExecutionType = bizObjectConfigDTO.resolveBizAllowedExecutionType();
        if (!allowedExecutionType.contains(bizObjectExecType)) {
            // Reports both the requested type and the config's raw execution type setting, so the
            // message shows what was asked for against what is configured.
            throw new CommonException("error.hitf.biz_object.biz_execution_type_forbidden",
                    bizObjectExecType,
                    bizObjectConfigDTO.getExecutionType());
        }

        // The tenant comes from the server DTO, not from the interface DTO.
        BizObjRequestDTO bizObjRequestDTO = constructRequestData(interfaceServerDTO.getTenantId(), bizObjectExecType, bizObjectConfigDTO, requestPayloadDTO, apiInvokeContext);

        // 构建请求数据
        RequestData<String> requestData = constructRequestData(requestPayloadDTO);
        return doInvoke(requestData, bizObjectExecType, bizObjRequestDTO, bizObjectConfigDTO, apiInvokeContext);
    }

    private RequestData<String> constructRequestData(RequestPayloadDTO requestPayloadDTO) {
        // Copies only the request parameter map into this request data; nothing else from the
        // payload is added by this builder call.
        return RequestData.newBuilder().addRequestParams(requestPayloadDTO.getRequestParamMap()).build();
    }

    abstract protected BizObjRequestDTO constructRequestData(Long tenantId,
                                                             BizObjectExecType bizObjectExecType,
                                                             BizObjectConfigDTO bizObjectConfigDTO,
                                                             RequestPayloadDTO requestPayloadDTO,
                                                             ApiInvokeContext apiInvokeContext);

    /**
     * Subclasses get an execution type already checked against the config's allowed set.
     */
    abstract protected ResponseData<String> doInvoke(RequestData<String> requestData,
                                                     BizObjectExecType bizObjectExecType,
                                                     BizObjRequestDTO bizObjRequestDTO,
                                                     BizObjectConfigDTO bizObjectConfigDTO, ApiInvokeContext apiInvokeContext);

}
