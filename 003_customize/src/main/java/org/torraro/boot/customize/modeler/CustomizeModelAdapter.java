package org.torraro.boot.customize.modeler;

import java.util.Set;

import org.torraro.boot.customize.dto.ModelMetaData;

/**
 * 实现自定义模型查询
 */
public interface CustomizeModelAdapter {

    /**
     * 查询默认 {@code serviceCode} 的模型信息
     *
     * @param modelCode 模型编码
     * @param tenantId 租户ID
     * @return ModelMetaData
     */
    ModelMetaData getModel(String modelCode, Long tenantId);

    /**
     * 查询模型的关联关系表
     *
     * @param modelCode 模型编码
     * @return Set<String>
     */
    Set<String> getRelationModelCodes(String modelCode);

    /**
     * 根据 ModelCode 和 serviceCode 查询模型信息
     *
     * @param serviceCode 服务编码
     * @param modelCode   模型编码
     * @param tenantId    租户
     * @return ModelMetaData
     */
    ModelMetaData getModel(String serviceCode, String modelCode, Long tenantId);
}
