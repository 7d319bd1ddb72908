/*
 * Converts payloads to and from XML with an XStream built on each call by XStreamBuilder. The
 * target class's annotations are registered first so that its aliases apply.
 */
package org.torraro.integration.sdk.template.converter;

import com.thoughtworks.xstream.XStream;

import java.nio.charset.Charset;

import org.torraro.integration.sdk.util.XStreamBuilder;
import org.torraro.integration.sdk.util.XmlFragmentUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * XML 序列化 / 反序列化流式处理实现
 * </p>
 */
public class XmlXStreamConverter implements XmlConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(XmlXStreamConverter.class);

  @Override
  public <T> String serialize(T entity, Charset charset) {
    XStream xStream = XStreamBuilder.buildXStream(null);
    xStream.processAnnotations(entity.getClass());
    // The result is encoded to bytes in charset and decoded back, so characters the charset cannot
    // represent come back as its replacement.
    return new String(XmlFragmentUtil.trimXmlDeclaration(xStream.toXML(entity)).getBytes(charset), charset);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T deserialize(String xml, Class<T> entityClass) {
    XStream xStream = XStreamBuilder.buildXStream(null);
    xStream.processAnnotations(entityClass);
    // Default security denies any type not allowed afterwards; the lines below admit the entity's
    // type hierarchy and, for com.a.Foo, every type matching com.a.**.
    XStream.setupDefaultSecurity(xStream);
    xStream.allowTypeHierarchy(entityClass);
    if (entityClass.getPackage() != null) {
      xStream.allowTypesByWildcard(new String[]{entityClass.getPackage().getName() + ".**"});
    }
    return (T) xStream.fromXML(xml);
  }

}
