/*
 * Turns a payload object into text. An implementation supplies only the payload class, and the
 * default marshal methods serialize through the converter that ContentTypeConverterFactory picks
 * for the content type.
 */
package org.torraro.integration.sdk.template.marshall;

import org.apache.http.entity.ContentType;
import org.torraro.integration.sdk.template.converter.Converter;

/**
 * <p>
 * 载荷编组器
 * 将载荷对象转化为文本内容
 * </p>
 *
 */
@FunctionalInterface
public interface PayloadMarshaller<T> {

    /**
     * 编组为文本
     *
     * @param payload           载荷
     * @param contentType       类型
     * @return 编组文本内容
     */
    default String marshal(T payload, ContentType contentType) {
        // A null payload becomes an empty string, not null, so callers always get text.
        if (payload == null) {
            return "";
        }
        // 获取转化器构建器
        Converter converter = ContentTypeConverterFactory.buildConverter(contentType);
        return converter.serialize(payload);
    }

    /**
     * The converter is chosen from targetContentType alone.
     */
    default String marshal(T payload, ContentType sourceContentType, ContentType targetContentType) {
        if (payload == null) {
            return "";
        }
        // 获取转化器构建器
        Converter converter = ContentTypeConverterFactory.buildConverter(targetContentType);
        return converter.serialize(payload);
    }

    /**
     * 获取class
     * 获取载荷对应类型
     *
     * @return class
     */
    Class<? extends T> getPayloadClass();
}
