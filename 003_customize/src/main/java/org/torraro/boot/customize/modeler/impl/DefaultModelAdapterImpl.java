/*
 * Resolves model metadata by model code, asking CustomizeMetaDataService first and keeping each
 * non-null result in a synchronized map. The map is read only when the service returns null, and
 * the tenant and combine codes passed in never affect the result.
 */
package org.torraro.boot.customize.modeler.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.modeler.CustomizeModelAdapter;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultModelAdapterImpl implements CustomizeModelAdapter {

    /**
     * 本地模型元数据定义
     */
    public Map<String, ModelMetaData> modelMetaDataMap = Collections.synchronizedMap(new HashMap<>(4));

    @Autowired
    private CustomizeMetaDataService customizeConfigDataService;

    /**
     * 获取模型定义
     *
     * @param modelCode 模型编码
     * @param tenantId  租户Id
     * @return 模型元数据定义
     */
    @Override
    public ModelMetaData getModel(String modelCode, Long tenantId) {
        // The service is always called first, so a cached entry never bypasses it. For example, if
        // it returns null for "ORDER" after an earlier success, the earlier "ORDER" entry is
        // returned; for a code never loaded, the result is null.
        ModelMetaData newModelMetaData = customizeConfigDataService.getModelMetaData(modelCode);

        if (newModelMetaData != null) {
            modelMetaDataMap.put(modelCode, newModelMetaData);
        } else {
            newModelMetaData = modelMetaDataMap.get(modelCode);
        }
        return newModelMetaData;
    }

    @Override
    public Set<String> getRelationModelCodes(String modelCode) {
        return null;
    }

    @Override
    public ModelMetaData getModel(String combineCode, String modelCode, Long tenantId) {
        // Drops combineCode and tenantId and delegates, so two combines sharing a model code
        // receive the same metadata.
        return getModel(modelCode,tenantId);
    }
}
