/*
 * Checks that a payload class marshals to XML or JSON and unmarshals back according to the content
 * type, keeping non-ASCII text as characters. The marshaller and unmarshaller are lambdas that
 * only name the target class, so the conversion itself comes from the interfaces' default methods
 * and the converter beans they use.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import org.apache.http.entity.ContentType;
import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.AbstractInterfaceTest;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;

/**
 * The converter beans that SdkAutoConfiguration selects by default (XStream for XML, Jackson for JSON) marshal
 * and unmarshal a payload by its content type.
 */
class ConverterTest extends AbstractInterfaceTest {

    /**
     * The alias names the XML root element "city" instead of the class name.
     */
    @XStreamAlias("city")
    public static class City {
        public String name;
        public int code;
    }

    @Test
    void convertersByContentType() {
        City city = new City();
        // Non-ASCII text checks that both formats write it as characters, not as escapes.
        city.name = "東京";
        city.code = 13;
        // Each interface needs only the payload class, given here by a lambda.
        PayloadMarshaller<City> marshaller = () -> City.class;
        PayloadUnmarshaller<City> unmarshaller = () -> City.class;

        String xml = marshaller.marshal(city, ContentType.APPLICATION_XML);
        assertThat(xml).isEqualTo("<city><name>東京</name><code>13</code></city>");
        // Unmarshalled as text/xml although marshalled as application/xml, so either XML type
        // selects the XML converter.
        City fromXml = unmarshaller.unmarshal(xml, ContentType.TEXT_XML);
        assertThat(fromXml.name).isEqualTo("東京");
        assertThat(fromXml.code).isEqualTo(13);

        String json = marshaller.marshal(city, ContentType.APPLICATION_JSON);
        assertThat(json).isEqualTo("{\"name\":\"東京\",\"code\":13}");
        // A JSON type created without a charset still selects Jackson.
        City fromJson = unmarshaller.unmarshal(json, ContentType.create("application/json"));
        assertThat(fromJson.name).isEqualTo("東京");
        assertThat(fromJson.code).isEqualTo(13);
    }
}
