/*
 * Runs a business-object call directly against the modeler repository and returns the result as a
 * JSON-string ResponseData with status 200. SELECT reads one page, INSERT and UPDATE batch-save
 * records by primary key, and DELETE batch-deletes them. Rows that are read or saved are trimmed
 * to the configured response fields before serialization. When the request's doNothingFlag is
 * true, encryption in ExecutorEncryptHelper is switched off around the call and switched back on
 * in finally. Spring registers the bean only when MapModelerRepository is on the classpath.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.domain.Page;
import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectFieldDTO;
import org.torraro.boot.interfaces.infra.enums.BizObjectExecType;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.BizObjRequestDTO;
import org.torraro.boot.interfaces.sdk.invoke.category.BizObjectInvokeClient;
import org.torraro.boot.modeler.client.repository.MapModelerRepository;
import org.torraro.boot.modeler.executor.helper.ExecutorEncryptHelper;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * 通过业务模型实体对象客户端实现
 *
 */
@Component
@ConditionalOnClass(name = "org.torraro.boot.modeler.client.repository.MapModelerRepository")
public class BizObjectInvokeClientImpl implements BizObjectInvokeClient {

    private final MapModelerRepository mapModelerRepository;

    private final ObjectMapper objectMapper;

    public BizObjectInvokeClientImpl(MapModelerRepository mapModelerRepository,
                                     ObjectMapper objectMapper) {
        this.mapModelerRepository = mapModelerRepository;
        this.objectMapper = objectMapper;
    }

    @Override
    public <Q, S> ResponseData<S> invoke(RequestData<String> requestData,
                                         BizObjectExecType bizObjectExecType,
                                         BizObjRequestDTO bizObjRequestDTO,
                                         BizObjectConfigDTO bizObjectConfigDTO,
                                         ApiInvokeContext apiInvokeContext) {
        // Every failure, including the unsupported-type exception and serialization errors from
        // buildPageStringResponse, is wrapped in InvokeTargetException with the same message code.
        try {
            // 关闭加解密
            closeEncrypt(bizObjRequestDTO);
            Page<Map<String, Object>> pageData = null;
            // Only one of these is serialized: pageData when SELECT set it, otherwise dataList.
            // For DELETE, dataList stays the empty list, so the payload is the JSON text [].
            List<Map<String, Object>> dataList = Collections.emptyList();
            switch (bizObjectExecType) {
                case SELECT:
                    pageData = mapModelerRepository.pageAndSort(bizObjRequestDTO.getTenantId(),
                            bizObjRequestDTO.getBizObjectCode(),
                            bizObjRequestDTO.getQueryParam(),
                            bizObjRequestDTO.getPageRequest());
                    // 设置响应字段，移除不在响应字段 code 中的字段
                    filterResponseField(pageData.getContent(), bizObjectConfigDTO);
                    break;
                case INSERT:
                // INSERT and UPDATE share one branch and one repository call, and the saved rows
                // it returns are what the response carries.
                case UPDATE:
                    dataList = mapModelerRepository.batchSaveByPrimaryKey(bizObjRequestDTO.getTenantId(),
                            bizObjRequestDTO.getBizObjectCode(),
                            bizObjRequestDTO.getRecords());
                    // 设置响应字段，移除不在响应字段 code 中的字段
                    filterResponseField(dataList, bizObjectConfigDTO);
                    break;
                case DELETE:
                    mapModelerRepository.batchDeleteByPrimaryKey(bizObjRequestDTO.getTenantId(),
                            bizObjRequestDTO.getBizObjectCode(),
                            bizObjRequestDTO.getRecords());
                    // The delete result is not kept, so no rows are filtered or returned for
                    // DELETE.
                    break;
                default:
                    throw new UnsupportedOperationException("business object execution type ["
                            + bizObjectExecType + "] not supported yet, " + "only support "
                            + "[SELECT/UPDATE/INSERT/DELETE]" + " for business object invoke category");
            }

            // 响应结果
            return (ResponseData<S>) ResponseData.newBuilder()
                    .status(Objects.toString(HttpStatus.OK.value())).payload(buildPageStringResponse((pageData == null ? dataList : pageData))).build();
        } catch (Exception e) {
            throw new InvokeTargetException("error.invoke_target_server_exception", e);
        } finally {
            // 开启加解密
            openEncrypt(bizObjRequestDTO);
        }
    }

    /**
     * Removes, in place, every key of each row that is not a response field, a who field or the
     * primary key code. For example, with primary key id and response fields {name}, a row {id,
     * name, code, createdBy} becomes {id, name, createdBy}. Fields whose responseFlag is null or
     * false count as non-response fields, and an empty list leaves nothing to do.
     */
    private void filterResponseField(List<Map<String, Object>> dataList, BizObjectConfigDTO bizObjectConfigDTO) {
        // 获取设置为响应字段 code 集合
        Set<String> responseFieldCodes =
                bizObjectConfigDTO.getBizObjectFields().stream()
                        .filter(e -> Boolean.TRUE.equals(e.getResponseFlag()))
                        .map(BizObjectFieldDTO::getFieldCode)
                        .collect(Collectors.toSet());
        for (Map<String, Object> data : dataList) {
            List<String> removeKeys = new ArrayList<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // 移除不在响应字段 code 中的字段，但要排除掉 who 字段和主键字段
                List<String> whoFieldList = Arrays.asList("creationDate", "createdBy",
                        "lastUpdateDate", "lastUpdatedBy", "objectVersionNumber");
                if (whoFieldList.contains(entry.getKey())
                        || bizObjectConfigDTO.getPrimaryKeyCode().equals(entry.getKey())
                        || responseFieldCodes.contains(entry.getKey())) {
                    continue;
                }
                removeKeys.add(entry.getKey());
            }
            // Keys are collected first and removed here because removing them inside the entry
            // loop would modify the map while it is being iterated.
            for (String removeKey : removeKeys) {
                data.remove(removeKey);
            }
        }
    }

    /**
     * Jackson's checked JsonProcessingException is rethrown as an unchecked CommonException, which
     * invoke then wraps like any other failure.
     */
    private String buildPageStringResponse(Object data) {
        try {
            return objectMapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            throw new CommonException(e);
        }
    }

    private void closeEncrypt(BizObjRequestDTO bizObjRequestDTO) {
        if (Boolean.TRUE.equals(bizObjRequestDTO.getDoNothingFlag())) {
            ExecutorEncryptHelper.close();
        }
    }

    /**
     * Uses the same flag test as closeEncrypt, so encryption is reopened only when it was closed
     * for this request.
     */
    private void openEncrypt(BizObjRequestDTO bizObjRequestDTO) {
        if (Boolean.TRUE.equals(bizObjRequestDTO.getDoNothingFlag())) {
            ExecutorEncryptHelper.open();
        }
    }
}
