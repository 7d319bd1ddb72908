/*
 * Holds refreshable converter settings bound from configuration under PREFIX: an enable flag for
 * each of two XML converters and the name of a SOAP data node. Nested settings bind through the
 * getters and setters, so a key such as torraro.interface.xml.converter.xstream.enabled reaches
 * XStream.enabled. RefreshScope lets a configuration refresh rebind these values at runtime.
 */
package org.torraro.integration.sdk.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 转换器的配置项
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InterfaceConverterProperties.PREFIX)
public class InterfaceConverterProperties {

    /**
     * Keys bind under this prefix, for example torraro.interface.xml.converter.jaxb.enabled=true.
     */
    public static final String PREFIX = "torraro.interface.xml.converter";

    /**
     * XStream 的XML转换器配置
     */
    private XStream xstream = new XStream();

    /**
     * JAXB 的XML转换器配置
     */
    private Jaxb jaxb = new Jaxb();

    /**
     * soap 报文有用数据节点 方便 soap 报文解析
     */
    private String soapDataNode;

    /**
     * Binding needs the no-argument constructor; the nested objects start initialized, so a
     * missing section keeps the defaults below.
     */
    public InterfaceConverterProperties() {
    }

    public XStream getXstream() {
        return xstream;
    }

    public void setXstream(XStream xstream) {
        this.xstream = xstream;
    }

    public Jaxb getJaxb() {
        return jaxb;
    }

    public void setJaxb(Jaxb jaxb) {
        this.jaxb = jaxb;
    }

    public static class XStream {
        /**
         * On unless configuration sets it to false.
         */
        private boolean enabled = true;

        public XStream() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class Jaxb {
        /**
         * Off unless configuration sets it to true, so with no settings only the XStream flag is
         * on.
         */
        private boolean enabled = false;

        public Jaxb() {
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public String getSoapDataNode() {
        return soapDataNode;
    }

    public void setSoapDataNode(String soapDataNode) {
        this.soapDataNode = soapDataNode;
    }

}
