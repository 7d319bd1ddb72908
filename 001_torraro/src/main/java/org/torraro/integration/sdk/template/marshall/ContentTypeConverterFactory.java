/*
 * Chooses the Converter that payload marshallers and unmarshallers use, keyed by MIME type, with
 * JSON as the fallback. A static concurrent map holds converter classes, not instances. Each
 * lookup fetches the matching bean from the Spring context through ApplicationContextHolder, so
 * that context must be ready before buildConverter is called.
 */
package org.torraro.integration.sdk.template.marshall;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.entity.ContentType;
import org.torraro.integration.sdk.autoconfigure.ApplicationContextHolder;
import org.torraro.integration.sdk.constant.ContentTypeConstant;
import org.torraro.integration.sdk.template.converter.Converter;
import org.torraro.integration.sdk.template.converter.JsonConverter;
import org.torraro.integration.sdk.template.converter.XmlConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * content-type producer 生产
 * </p>
 *
 */
public class ContentTypeConverterFactory {
    /**
     * 日志对象
     **/
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentTypeConverterFactory.class);

    /**
     * producer池
     */
    private static final ConcurrentMap<String, Class<? extends Converter>> STRING_CLASS_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>(16);

    static {
        // The keys are bare MIME types. The three XML types share XmlConverter, and JSON uses
        // JsonConverter.
        STRING_CLASS_CONCURRENT_HASH_MAP.put(ContentType.APPLICATION_XML.getMimeType(), XmlConverter.class);
        STRING_CLASS_CONCURRENT_HASH_MAP.put(ContentType.TEXT_XML.getMimeType(), XmlConverter.class);
        STRING_CLASS_CONCURRENT_HASH_MAP.put(ContentTypeConstant.APPLICATION_SOAP_XML.getMimeType(), XmlConverter.class);
        STRING_CLASS_CONCURRENT_HASH_MAP.put(ContentType.APPLICATION_JSON.getMimeType(), JsonConverter.class);
    }

    /**
     * 构造Converter
     *
     * @param contentType contentType
     * @return Converter
     */
    public static Converter buildConverter(ContentType contentType) {
        // Only the MIME part is compared, so "application/json; charset=UTF-8" finds
        // JsonConverter. An unknown type such as "text/plain" also gets JsonConverter.
        Class<? extends Converter> converterClass = STRING_CLASS_CONCURRENT_HASH_MAP.getOrDefault(contentType.getMimeType(), JsonConverter.class);
        // getBean by class returns the context's bean and fails if there is no bean of that type
        // or more than one.
        Converter converter = ApplicationContextHolder.getContext().getBean(converterClass);
        LOGGER.debug("============>build converter: {}<============", converter.getClass().getName());
        return converter;
    }

    /**
     * 扩充转换器
     */
    public static void addConverter(ContentType contentType, Converter converter) {
        // Only the class is recorded, and the passed instance is discarded. That class must
        // therefore be a bean in the context for buildConverter to work. putIfAbsent leaves any
        // existing mapping in place, so adding a converter for application/json keeps
        // JsonConverter.
        STRING_CLASS_CONCURRENT_HASH_MAP.putIfAbsent(contentType.getMimeType(), converter.getClass());
    }

}
