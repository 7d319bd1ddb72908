/*
 * Spring configuration for the integration SDK: scans the SDK package, enables caching, and
 * registers the XML and JSON converter beans plus an ApplicationContextHolder.
 */
package org.torraro.integration.sdk.autoconfigure;

import org.torraro.integration.sdk.template.converter.JsonConverter;
import org.torraro.integration.sdk.template.converter.JsonJacksonConverter;
import org.torraro.integration.sdk.template.converter.XmlConverter;
import org.torraro.integration.sdk.template.converter.XmlJaxbConverter;
import org.torraro.integration.sdk.template.converter.XmlXStreamConverter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@EnableCaching
@ComponentScan(basePackages = "org.torraro.integration.sdk")
public class SdkAutoConfiguration {

    /**
     * xml转换 xstream converter
     */
    @Bean
    @Primary
    @ConditionalOnProperty(prefix = "torraro.interface.xml.converter", name = "xstream.enabled", havingValue = "true", matchIfMissing = true)
    public XmlConverter xmlXStreamConverter() {
        // XStream is registered unless xstream.enabled is set to a value other than true, and
        // @Primary makes it the XmlConverter injected when JAXB is also on.
        return new XmlXStreamConverter();
    }

    /**
     * xml转换 jaxb converter
     */
    @Bean
    @ConditionalOnProperty(prefix = "torraro.interface.xml.converter", name = "jaxb.enabled", havingValue = "true")
    public XmlConverter xmlJaxbConverter() {
        // Needs jaxb.enabled=true; when both are on, callers wanting JAXB must select this bean by
        // name or collect all XmlConverter beans.
        return new XmlJaxbConverter();
    }

    /**
     * json转换 jackson converter
     */
    @Bean
    public JsonConverter jsonJacksonConverter() {
        // Registered without a condition, so a JsonConverter bean always exists.
        return new JsonJacksonConverter();
    }

    /**
     * 获取上下文holder
     */
    @Bean
    public ApplicationContextHolder applicationContextHolder() {
        return new ApplicationContextHolder();
    }

}
