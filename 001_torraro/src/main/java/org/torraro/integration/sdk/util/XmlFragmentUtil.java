/*
 * Builds XML fragments by string concatenation and strips XML declarations.
 * buildXmlFragmentFromMap wraps each map entry through buildXmlFragment without namespaces. No
 * text is escaped, so tag names and children are inserted exactly as given.
 */
package org.torraro.integration.sdk.util;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.torraro.integration.sdk.constant.Constant;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 用于构建xml片段的简单工具类
 *
 */
public class XmlFragmentUtil {

    //xml匹配正则表达式
    private static final String XML_FILE_FLAG = "<\\?xml.*?\\?>";

    /**
     * 构建单个xml片段
     *
     * @param tag            标签名称
     * @param namespacePrefix 命名空间前缀
     * @param namespaceUri   命名空间的uri
     * @param childrenXml    子节点
     * @param namespaceFlag  是否启用namespace,null等都视为启用
     * @return xml
     */
    public static String buildXmlFragment(String tag, String namespacePrefix, String namespaceUri, String childrenXml, Integer namespaceFlag) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");
        if (!ObjectUtils.isEmpty(namespacePrefix)) {
            stringBuilder.append(namespacePrefix).append(":").append(tag);
        } else {
            stringBuilder.append(tag);
        }
        //eg:xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
        boolean namespaceEnable = Constant.Flag.YES.equals(namespaceFlag) || namespaceFlag == null;
        if (!ObjectUtils.isEmpty(namespaceUri) && namespaceEnable) {
            stringBuilder.append(" xmlns");
            if (!ObjectUtils.isEmpty(namespacePrefix)) {
                stringBuilder.append(":").append(namespacePrefix);
            }
            stringBuilder.append("=\"").append(namespaceUri).append("\"");
        }
        // For example, tag Body, prefix soapenv, URI u and children <a/> give '<soapenv:Body
        // xmlns:soapenv="u">', a newline, '<a/>', a newline, then '</soapenv:Body>' and a newline.
        stringBuilder.append(">\n");
        if (!ObjectUtils.isEmpty(childrenXml)) {
            stringBuilder.append(childrenXml).append("\n");
        }
        //结尾结束标签
        stringBuilder.append("</");
        if (!ObjectUtils.isEmpty(namespacePrefix)) {
            stringBuilder.append(namespacePrefix).append(":").append(tag);
        } else {
            stringBuilder.append(tag);
        }
        stringBuilder.append(">\n");
        return stringBuilder.toString();
    }

    /**
     * map转xml字符串
     *
     * @param xmlMap xml集合, key为标签名称, value为标签的xml字符串
     * @return xml
     */
    public static String buildXmlFragmentFromMap(Map<String, String> xmlMap) {
        if (CollectionUtils.isEmpty(xmlMap)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Entries follow the map's own iteration order. Blank keys are skipped, and each fragment
        // gets an extra newline after its own.
        xmlMap.forEach((k, v) -> {
            if (StringUtils.isNotBlank(k)) {
                // 忽略namespace信息, 若需补全参考buildXmlFragment 参数
                stringBuilder.append(buildXmlFragment(k, null, null, v, Constant.Flag.YES)).append("\n");
            }
        });
        // Null is returned both for an empty map and when every key is blank.
        return stringBuilder.length() == 0 ? null : stringBuilder.toString();
    }

    /**
     * 去除xml的文件自描述标签 <?xml version="1.0" encoding="UTF-8"?>
     * @param xml xml
     * @return 去除xml的文件描述
     */
    public static String trimXmlDeclaration(String xml){
        if(!ObjectUtils.isEmpty(xml)){
            // replaceFirst is not anchored, so the first declaration anywhere in the text is
            // removed. Since '.' does not match line breaks, the declaration must sit on one line
            // to be removed.
            return xml.replaceFirst(XML_FILE_FLAG, "");
        }
        return xml;
    }
}
