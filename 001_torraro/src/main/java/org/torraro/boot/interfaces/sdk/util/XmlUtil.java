/*
 * Serializes objects to XML text through one shared Jackson XmlMapper with default settings.
 * Failures surface as JsonProcessingException.
 */
package org.torraro.boot.interfaces.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * XML 序列化工具
 */
public class XmlUtil {

    private static final XmlMapper XML_MAPPER = new XmlMapper();

    private XmlUtil() {
    }

    /**
     * 对象转为XML, 根节点为类名, 子节点为各属性
     */
    public static String toXml(Object value) throws JsonProcessingException {
        return XML_MAPPER.writeValueAsString(value);
    }
}
