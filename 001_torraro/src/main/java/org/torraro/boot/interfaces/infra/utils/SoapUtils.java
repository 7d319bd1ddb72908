/*
 * Parses SOAP or other XML text with dom4j, with external entities and external DTD loading turned
 * off, and returns either the content of the envelope's Body or the root's child elements as text.
 * Every parse error is logged and the input is returned unchanged.
 */
package org.torraro.boot.interfaces.infra.utils;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * SOAP报文处理
 *
 */
public class SoapUtils {
    private static final Logger logger = LoggerFactory.getLogger(SoapUtils.class);


    /**
     * 获取soap有效内容
     */
    public static String getSoapBody(String content, boolean findFirst) {
        try {
            Document document = parseText(content);
            String rootPrefix = document.getRootElement().getNamespacePrefix();
            String soapDataNode = rootPrefix.isEmpty() ? "/*/*[local-name()='Body']/*" : "//" + rootPrefix + ":" + "Body/*";
            StringBuilder soapBodyBuilder = new StringBuilder();
            List<Node> nodes = document.selectNodes(soapDataNode);
            // With findFirst and several Body children, only the first is returned; otherwise all
            // are joined, and a missing Body gives an empty string.
            if (nodes.size() > 1 && findFirst) {
                soapBodyBuilder.append(nodes.get(0).asXML());
            } else {
                nodes.forEach(item -> soapBodyBuilder.append(item.asXML()));
            }
            return soapBodyBuilder.toString();
        } catch (DocumentException e) {
            logger.error("get soapBody error {}.", e.toString());
            return content;
        }
    }

    /**
     * With operationFlag false, returns the whole root element as XML. Otherwise it joins the
     * root's child elements and removes from the joined text each copy of the root's namespace
     * declaration, built as xmlns:prefix followed by the quoted URI.
     */
    public static String processSoapBody(String content, boolean operationFlag) {
        try {
            Document document = parseText(content);
            Element rootElement = document.getRootElement();
            if (!operationFlag) {
                return document.getRootElement().asXML();
            }
            List<Element> elements = rootElement.elements();
            StringBuilder builder = new StringBuilder();
            for (Element element : elements) {
                builder.append(element.asXML());
            }
            Namespace namespace = rootElement.getNamespace();
            // 处理namespace
            String namespaceRegex = " xmlns:" + namespace.getPrefix() + "=\"" + namespace.getURI() + "\"";
            // replaceAll reads the declaration text as a regular expression.
            return builder.toString().replaceAll(namespaceRegex,"");
        } catch (Exception e) {
            logger.error("handle payload error {}.",e.toString());
            return content;
        }
    }

    /**
     * 解析XML文本，禁止加载外部实体
     */
    private static Document parseText(String content) throws DocumentException {
        // Feature-setting failures surface as DocumentException, so callers handle them like parse
        // errors.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(content));
    }

}
