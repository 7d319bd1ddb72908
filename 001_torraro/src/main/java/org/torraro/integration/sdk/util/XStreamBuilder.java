/*
 * Creates an XStream that reads and writes XML through StAX, using the given QName map or an empty
 * one for null, with PairMap support added.
 */
package org.torraro.integration.sdk.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.ClassLoaderReference;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.mapper.DefaultMapper;

import java.util.Optional;

import org.torraro.integration.sdk.template.converter.PairMapConverter;

public class XStreamBuilder {

    public static  XStream buildXStream(QNameMap qNameMap) {
        XStream xStream = new XStream(new StaxDriver(Optional.ofNullable(qNameMap).orElse(new QNameMap())));
        // 注册对 PairMap 的转换支持
        xStream.registerConverter(new PairMapConverter(new DefaultMapper(
            new ClassLoaderReference(Thread.currentThread().getContextClassLoader()))), 10);
        return xStream;
    }

}
