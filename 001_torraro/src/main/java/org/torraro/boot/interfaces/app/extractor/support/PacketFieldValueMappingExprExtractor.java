/*
 * Serves the PACKET_FIELD extractor type by passing the field path and the message map to
 * AviatorExprUtils.execute and returning its result. The source value argument is not read, so
 * only fieldPath selects the data.
 */
package org.torraro.boot.interfaces.app.extractor.support;

import java.util.Map;

import org.torraro.boot.interfaces.app.extractor.ValueMappingExprExtractor;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.torraro.boot.interfaces.infra.utils.AviatorExprUtils;
import org.springframework.stereotype.Component;

/**
 * @Description: 消息字段提取
 */
@Component
public class PacketFieldValueMappingExprExtractor implements ValueMappingExprExtractor {

    @Override
    public Object extract(Map<String, Object> map, String fieldPath, String fieldSourceValue) {
        return AviatorExprUtils.execute(fieldPath, map);
    }

    @Override
    public ValueMappingExprTypeEnum extractorType() {
        return ValueMappingExprTypeEnum.PACKET_FIELD;
    }
}
