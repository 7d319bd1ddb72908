/*
 * Handles HTML input the same way as the HTM processor. The text is decoded as UTF-8 and parsed as
 * strict XML with external entity and DTD loading disabled. Its root element is then placed under
 * a new element named after the file and formatted with the configured response charset. HTML that
 * is not well-formed XML, such as an unclosed <br>, fails with a DocumentException.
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
 * Html 文件处理
 *
 */
@Component
public class HtmlProcess implements FileProcessStrategy {

    @Override
    public String process(String fileName, FileConfigDTO configDTO, InputStream is) throws IOException, DocumentException {
        // 此处特别说明下：html文件的根元素是<html>，所以做根节点处理
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement(fileName);
        // Example: fileName doc with content <html><p>x</p></html> yields
        // <doc><html><p>x</p></html></doc>.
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
            // A SAXException from an unsupported feature is rethrown as DocumentException to fit
            // the strategy's declared exceptions.
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }

    @Override
    public String targetType() {
        return SuffixConstant.Soap.HTML.name();
    }
}
