package org.torraro.integration.sdk.template.marshall;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.torraro.integration.sdk.template.converter.Converter;

/**
 * <p>
 * 请求载荷解编组器
 * </p>
 *
 */
@FunctionalInterface
public interface PayloadUnmarshaller<T> {

    /**
     * 解编组内容
     *
     * @param payload     载荷
     * @param contentType 类型
     * @return 解编组后的对象
     */
    default T unmarshal(String payload, ContentType contentType) {
        // Only null short-circuits here. An empty string still reaches the converter.
        if (payload == null) {
            return null;
        }
        // 获取转化器构建器
        Converter converter = ContentTypeConverterFactory.buildConverter(contentType);
        return converter.deserialize(payload, getPayloadClass());
    }

    /**
     * 解编组内容
     *
     * @param payload           载荷
     * @param sourceContentType 类型
     * @return 解编组后的对象
     */
    default T unmarshal(String payload, ContentType sourceContentType, ContentType targetContentType) {
        // Unlike the two-argument form, an empty string also returns null here.
        if (StringUtils.isEmpty(payload)) {
            return null;
        }
        // 获取转化器构建器
        Converter converter = ContentTypeConverterFactory.buildConverter(targetContentType);
        // The converter is chosen by the target type. getPayloadClass supplies the class to build.
        return converter.deserialize(payload, getPayloadClass());
    }

    /**
     * 获取class
     * 获取载荷对应类型
     *
     * @return class
     */
    Class<? extends T> getPayloadClass();
}
