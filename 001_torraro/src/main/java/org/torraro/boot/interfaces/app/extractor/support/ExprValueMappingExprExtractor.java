/*
 * Serves the EXPR extractor type by rewriting the configured field path into a Spring expression
 * and evaluating it against the message map. The result is returned as a plain Object, and the
 * source value argument is not read.
 */
package org.torraro.boot.interfaces.app.extractor.support;

import java.util.Map;

import org.torraro.boot.interfaces.app.extractor.ValueMappingExprExtractor;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;
import org.springframework.stereotype.Component;

/**
 * @Description: 表达式提取
 */
@Component
public class ExprValueMappingExprExtractor implements ValueMappingExprExtractor {

    @Override
    public Object extract(Map<String, Object> map, String fieldPath, String fieldSourceValue) {
        String expression = SpringExpressionUtils.regenSpringExpession(fieldPath);
        return SpringExpressionUtils.execute(map, expression, Object.class);
    }

    @Override
    public ValueMappingExprTypeEnum extractorType() {
        return ValueMappingExprTypeEnum.EXPR;
    }
}
