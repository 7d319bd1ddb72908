/*
 * Converts payloads to and from XML with JAXB, building a fresh JAXBContext for the given class on
 * every call. Serialization writes indented XML with a full declaration. Deserialization reads
 * through a StAX reader that is configured before parsing. Errors in either direction are logged
 * and rethrown as ConvertException with the cause attached.
 */
package org.torraro.integration.sdk.template.converter;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.torraro.integration.sdk.exception.ConvertException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlJaxbConverter implements XmlConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(XmlJaxbConverter.class);

  @Override
  public <T> String serialize(T entity, Charset charset) {
    try {
      // The context comes from the entity's runtime class, so a null entity fails here and is
      // reported as ConvertException.
      JAXBContext context = JAXBContext.newInstance(entity.getClass());
      Marshaller marshaller = context.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      // Output goes to a StringWriter, so this sets only the declared encoding; for UTF-8 the
      // header reads encoding="UTF-8".
      marshaller.setProperty(Marshaller.JAXB_ENCODING, charset.name());
      marshaller.setProperty(Marshaller.JAXB_FRAGMENT, false);

      StringWriter writer = new StringWriter();
      marshaller.marshal(entity, writer);
      return writer.toString();
    } catch (Exception ex) {
      LOGGER.error("to xml with error: ", ex);
      throw new ConvertException("to xml with error", ex);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T deserialize(String xml, Class<T> entityClass) {
    try {
      JAXBContext context = JAXBContext.newInstance(entityClass);
      Unmarshaller unmarshaller = context.createUnmarshaller();
      // disable DTDs and external entities to prevent XXE
      XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
      xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
      xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(new StringReader(xml));
      // unmarshal returns Object, so the cast is unchecked, and a root of the wrong type surfaces
      // later at the caller.
      return (T) unmarshaller.unmarshal(reader);
    } catch (Exception ex) {
      LOGGER.error("from xml with error: ", ex);
      throw new ConvertException("from xml with error", ex);
    }
  }

}
