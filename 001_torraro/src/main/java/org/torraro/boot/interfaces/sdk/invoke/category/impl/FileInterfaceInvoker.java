/*
 * Handles the FILE service category. targetType reports the FILE category name. doInvoke sets the
 * file configuration's request and response charsets, then passes the request, configuration and
 * monitoring context to FileInvokeClient.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import java.util.Optional;

import org.apache.http.entity.ContentType;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.invoke.category.FileInvokeClient;
import org.torraro.boot.interfaces.sdk.invoke.category.abstracts.AbstractFileInvoker;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 文件接口调用器
 */
@Service
public class FileInterfaceInvoker extends AbstractFileInvoker<String> implements InternalMonitorEndpoint {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileInterfaceInvoker.class);

    private final FileInvokeClient fileInvokeClient;

    public FileInterfaceInvoker(FileInvokeClient fileInvokeClient) {
        this.fileInvokeClient = fileInvokeClient;
    }

    @Override
    public String targetType() {
        return ServiceCategory.FILE.name();
    }

    @Override
    protected ResponseData<String> doInvoke(RequestData<String> requestData, FileConfigDTO configDTO, ApiInvokeContext apiInvokeContext) {
        // Both charsets come from the invocation's response content type, and
        // ContentType.APPLICATION_JSON supplies the charset when that type is null. The charset
        // has to be on configDTO before the client call, because FileInvokeClientImpl encodes
        // transmitted file bytes with the response charset.
        configDTO.setRequestCharset(Optional.ofNullable(requestData.getInvokeConfiguration().getResponseContentType()).orElse(ContentType.APPLICATION_JSON).getCharset().name());
        configDTO.setResponseCharset(Optional.ofNullable(requestData.getInvokeConfiguration().getResponseContentType()).orElse(ContentType.APPLICATION_JSON).getCharset().name());
        return fileInvokeClient.invoke(requestData, configDTO, apiInvokeContext);
    }
}
