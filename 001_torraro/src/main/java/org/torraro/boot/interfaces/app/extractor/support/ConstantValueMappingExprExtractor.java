/*
 * Serves the CONSTANT extractor type: the configured source value comes back as text while the map
 * and path are ignored, so a null source value becomes the string "null".
 */
package org.torraro.boot.interfaces.app.extractor.support;

import java.util.Map;

import org.torraro.boot.interfaces.app.extractor.ValueMappingExprExtractor;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.springframework.stereotype.Component;

/**
 * @Description: 常量提取
 */
@Component
public class ConstantValueMappingExprExtractor implements ValueMappingExprExtractor {

    @Override
    public Object extract(Map<String, Object> map, String fieldPath, String fieldSourceValue) {
        return String.valueOf(fieldSourceValue);
    }

    @Override
    public ValueMappingExprTypeEnum extractorType() {
        return ValueMappingExprTypeEnum.CONSTANT;
    }
}
