/*
 * Parses an HTM file as XML and returns it nested under a new root element named after the file,
 * formatted by XmlFormatUtil with the configured response charset. The input is decoded as UTF-8
 * whatever the configured charset is. parseText builds a new SAXReader on each call with external
 * entities and external DTD loading turned off. Markup that is not well-formed XML makes read
 * throw a DocumentException.
 */
package org.torraro.boot.interfaces.file.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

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
 * Htm 文件处理
 *
 */
@Component
public class HtmProcess implements FileProcessStrategy {

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        // 此处特别说明下：htm文件的根元素是<html>，所以做根节点处理
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement(fileName);
        // Example: fileName page with content <html><body/></html> yields
        // <page><html><body/></html></page>.
        element.add(parseText(new String(IOUtils.toByteArray(is), StandardCharsets.UTF_8)).getRootElement());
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
            // If the parser rejects any of these features, processing stops here instead of
            // reading with default settings.
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }

    @Override
    public String targetType() {
        return SuffixConstant.Soap.HTM.name();
    }
}
