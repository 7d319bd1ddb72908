/*
 * Reads files through the protocol strategy named by the configuration, keeps one page of them,
 * and merges that page into a single JSON or XML response body. invoke fetches the list and asks
 * pageToIndex for the slice bounds. It then picks the body format from the configured suffix list.
 * Depending on the request's transmission flag, it returns either encoded bytes with a file name
 * or a string payload with status 200.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import io.pelnetro.core.exception.CommonException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.file.protocol.FileFactory;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.invoke.category.FileInvokeClient;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.torraro.integration.sdk.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * @descripion 文件调用客户端实现
 */
@Component
public class FileInvokeClientImpl implements FileInvokeClient {

    private final Logger log = LoggerFactory.getLogger(FileInvokeClientImpl.class);
    /**
     * Map keys that pageToIndex uses to hand the slice bounds back to invoke.
     */
    private final String FROM_INDEX = "fromIndex";
    private final String TO_INDEX = "toIndex";

    private final FileFactory fileFactory;

    @Autowired
    public FileInvokeClientImpl(FileFactory fileFactory) {
        this.fileFactory = fileFactory;
    }

    @Override
    public <Q, S> ResponseData<S> invoke(RequestData<String> request, FileConfigDTO config, ApiInvokeContext apiInvokeContext) {
        List<String> fileList;
        // Any exception thrown while selecting or running the protocol strategy is wrapped in an
        // InvokeTargetException.
        try {
            // 调用对应协议策略
            fileList = fileFactory.fileProtocolStrategy(config.getProtocol()).invoke(config, fileFactory);
        } catch (Exception e) {
            throw new InvokeTargetException("error.invoke_target_server_exception", e);
        }
        // Missing request parameters count as an empty map, so paging falls back to page 1 with 10
        // files.
        Map<String, Integer> indexMap = pageToIndex(Optional.ofNullable(request.getRequestParams()).orElse(new HashMap<>(4)), fileList.size());
        fileList = fileList.subList(indexMap.get(FROM_INDEX), indexMap.get(TO_INDEX));
        StringBuilder result = new StringBuilder();
        Map<String, Object> map = new HashMap<>(4);
        ContentType contentType;
        // JSON is chosen when the suffix list holds the lowercase enum name json; any other suffix
        // list yields XML.
        if (config.getSuffixList().contains(SuffixConstant.Rest.JSON.name().toLowerCase())) {
            // rest调用
            result.append("{");
            for (int i = 0; i < fileList.size(); i++) {
                // Each file is treated as a JSON object: its first and last characters are dropped
                // and the inner parts are joined with commas. So {"a":1} and {"b":2} become
                // {"a":1,"b":2}, and an empty page gives {}.
                result.append(fileList.get(i), 1, fileList.get(i).length() - 1);
                if (i < fileList.size() - 1) {
                    result.append(",");
                }
            }
            result.append("}");
            contentType = ContentType.APPLICATION_JSON;
            map.put("Content-Type", contentType.getMimeType());
            map.put("H-File-Return-Type", "REST");
        } else {
            // soap调用
            contentType = ContentType.TEXT_XML;
            map.put("Content-Type", contentType.getMimeType());
            map.put("H-File-Return-Type", "SOAP");
            result.append("<").append("fileReturn").append(">");
            // File contents are appended as they are, with no separator, inside one fileReturn
            // element.
            fileList.forEach(result::append);
            result.append("</").append("fileReturn").append(">");
        }
        // A null flag is handled the same as false.
        if (Objects.nonNull(request.getTransmissionFileFlag()) && request.getTransmissionFileFlag()) {
            String fileName = ResponseUtils.getFileName(contentType.getMimeType(), map);
            try {
                // The body is encoded with the configuration's response charset, and an unknown
                // charset name surfaces as a CommonException.
                return ResponseData.<S>newBuilder()
                        .fileName(fileName)
                        .payloadBytes(result.toString().getBytes(config.getResponseCharset()))
                        .headers(map)
                        .contentType(contentType)
                        .build();
            } catch (UnsupportedEncodingException e) {
                throw new CommonException(e);
            }
        } else {
            return ResponseData.<S>newBuilder()
                    .status(Objects.toString(HttpStatus.OK.value()))
                    .headers(map)
                    .contentType(contentType)
                    .payload((S) result.toString())
                    .build();
        }
    }

    /**
     * Turns the 1-based page and size parameters into sublist bounds clamped to the range 0 to
     * fileListSize. For 25 files, page 3 with size 10 gives 20 and 30, clamped to 20 and 25, so
     * five files remain. Page 0 gives -10 and 0, clamped to 0 and 0, which is an empty page.
     * Non-numeric values make Integer.parseInt throw NumberFormatException.
     */
    private Map<String, Integer> pageToIndex(Map<String, String> request, int fileListSize) {
        Map<String, Integer> map = new HashMap<>(4);
        String pageNum = "page";
        String pageSize = "size";
        int page = Integer.parseInt(StringUtils.isEmpty(request.get(pageNum)) ? "1" : request.get(pageNum));
        int size = Integer.parseInt(StringUtils.isEmpty(request.get(pageSize)) ? "10" : request.get(pageSize));
        int fromIndex = (page - 1) * size;
        int toIndex = page * size;
        if (fromIndex < 0) {
            fromIndex = 0;
        } else {
            if (fromIndex > fileListSize) {
                fromIndex = fileListSize;
            }
        }
        if (toIndex < 0) {
            toIndex = 0;
        } else {
            if (toIndex > fileListSize) {
                toIndex = fileListSize;
            }
        }
        map.put(FROM_INDEX, fromIndex);
        map.put(TO_INDEX, toIndex);
        return map;
    }
}
