/*
 * Runs a file-service interface call. It loads the interface's file config from the cache helper
 * and sets on it the allowed file suffixes for the interface's publish type. It then builds
 * request data from the request parameters, the transmission flag and the server's content types,
 * and hands both to the subclass's doInvoke.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.abstracts;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.constant.BootInterfaceConstant;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.util.ContentTypeHelpler;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.interfaces.oauth.domain.InvokeConfiguration;

/**
 * 文件接口调用器
 *
 */
public abstract class AbstractFileInvoker<Q> extends AbstractGeneralInvoker<Q> {

    @Override
    protected ResponseData handleActualInvoke(RequestPayloadDTO requestPayloadDTO, CustomUserDetails customUserDetails, ApiInvokeContext apiInvokeContext) throws Exception {
        // 构建请求数据
        InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        FileConfigDTO fileConfig = getInterfaceServerCacheHelper().fetchFileConfig(
                interfaceServerDTO.getTenantId(),
                interfaceServerDTO.getNamespace(),
                interfaceServerDTO.getServerCode(),
                interfaceDTO.getInterfaceCode(),
                FileConfigDTO.class);
        // The suffix list is recomputed on every call and replaces whatever list the returned
        // config object held.
        fileConfig.setSuffixList(constructSuffixList(interfaceDTO.getPublishType()));
        return doInvoke(constructRequestData(interfaceServerDTO, interfaceDTO, requestPayloadDTO), fileConfig, apiInvokeContext);
    }

    private List<String> constructSuffixList(String publishType) {
        // Only an exact SOAP publish type selects the Soap suffixes. Any other value selects the
        // Rest ones, null included because StringUtils.equals is null-safe, and each enum name is
        // lowercased.
        return Arrays.stream(StringUtils.equals(publishType, BootInterfaceConstant.PublishType.SOAP.name()) ? SuffixConstant.Soap.values() : SuffixConstant.Rest.values()).map(
                suffix -> suffix.name().toLowerCase()
        ).collect(Collectors.toList());
    }

    private RequestData<String> constructRequestData(InterfaceServerDTO serverDTO, InterfaceDTO interfaceDTO, RequestPayloadDTO requestPayloadDTO) {
        // Both content types come from the server DTO; the interface's own settings play no part
        // here.
        InvokeConfiguration invokeConfiguration = InvokeConfiguration.newBuilder()
                .requestContentType(ContentTypeHelpler.buildContentType(serverDTO.getRequestContentType()))
                .responseContentType(ContentTypeHelpler.buildContentType(serverDTO.getResponseContentType()))
                .build();
        // 构建请求数据
        return RequestData.newBuilder()
                .addRequestParams(requestPayloadDTO.getRequestParamMap())
                .transmissionFileFlag(interfaceDTO.getTransmissionFileFlag())
                .invokeConfiguration(invokeConfiguration)
                .build();
    }

    /**
     * Receives the file config with its suffix list already filled in.
     */
    abstract protected ResponseData<Q> doInvoke(final RequestData<String> requestData, FileConfigDTO fileConfig, ApiInvokeContext apiInvokeContext) throws Exception;

}
