/*
 * Pretty-prints a dom4j document into a string, with the given charset set as the output encoding.
 */
package org.torraro.boot.interfaces.infra.utils;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class XmlFormatUtil {

    private XmlFormatUtil() {
    }

    public static String formatXml(Document document, String charset) throws IOException {
        // 格式化输出格式
        OutputFormat formater = OutputFormat.createPrettyPrint();
        // 设置xml文件的编码
        formater.setEncoding(charset);
        // 创建输出。使得结果格式化输出至stringWriter
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, formater);
        // 格式化xml输出
        writer.write(document.getRootElement());
        // Closing flushes the writer before the text is read. Only the root element was written,
        // so no XML declaration appears.
        writer.close();
        // 返回结果
        return out.toString();
    }
}
