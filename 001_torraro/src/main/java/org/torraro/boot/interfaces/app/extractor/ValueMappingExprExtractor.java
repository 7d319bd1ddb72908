package org.torraro.boot.interfaces.app.extractor;

import java.util.Map;

import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;

/**
 * 值映射表达式提取接口
 */
public interface ValueMappingExprExtractor {

    /**
     * 表达式提取
     *
     * @param params   参数
     * @param columnId 映射字段ID
     * @param expr     表达式
     * @return 表达式
     */
    Object extract(Map<String, Object> params, String columnId, String expr);

    /**
     * @return 提取类型
     */
    ValueMappingExprTypeEnum extractorType();

}
