/*
 * Parses an XML file and returns it nested under a new root element named after the file,
 * formatted by XmlFormatUtil. Unlike the HTM and HTML processors, it uses the configured response
 * charset both to decode the input and to format the output. parseText makes a fresh SAXReader per
 * call with external entity and DTD loading off. Malformed XML or an unsupported feature ends in a
 * DocumentException.
 */
package org.torraro.boot.interfaces.file.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.torraro.boot.interfaces.file.constant.SuffixConstant;
import org.torraro.boot.interfaces.file.dto.FileConfigDTO;
import org.torraro.boot.interfaces.infra.utils.XmlFormatUtil;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * Xml 文件处理
 *
 */
@Component
public class XmlProcess implements FileProcessStrategy {

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        // XML 做根节点处理
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement(fileName);
        // Example: fileName order with content <root><id>1</id></root> yields
        // <order><root><id>1</id></root></order>.
        element.add(parseText(new String(IOUtils.toByteArray(is), configDTO.getResponseCharset())).getRootElement());
        return XmlFormatUtil.formatXml(document, configDTO.getResponseCharset());
    }

    private static Document parseText(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        // Reading from a StringReader means the decoding was already fixed by the charset used
        // above, not by any encoding declaration in the XML prolog.
        return reader.read(new StringReader(text));
    }

    @Override
    public String targetType() {
        return SuffixConstant.Soap.XML.name();
    }
}
