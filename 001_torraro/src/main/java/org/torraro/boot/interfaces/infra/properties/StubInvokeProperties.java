/*
 * Configures canned call responses under "torraro.interface.invoke.response.stub". Stubbing is off
 * by default. One stub body is kept for ReST and one for SOAP: a JSON object by default for ReST
 * and an XML document for SOAP. Each stub wraps only a content string, and the setters return this
 * for chaining.
 */
package org.torraro.boot.interfaces.infra.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 调用桩配置信息, stub获取接口响应
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = StubInvokeProperties.PREFIX)
public class StubInvokeProperties {

    public static final String PREFIX = "torraro.interface.invoke.response.stub";
    /**
     * The two defaults are shared static instances, and InvokeResponseStub is mutable. Calling
     * setContent on a stub obtained from getRestStub or getSoapStub while the default is still in
     * place changes that default for every holder.
     */
    public static final InvokeResponseStub DEFAULT_REST =
            new InvokeResponseStub("{\"success\": true, \"message\": null, \"data\": {}}");

    public static final InvokeResponseStub DEFAULT_SOAP =
            new InvokeResponseStub("<Response><Result><Success>true</Success><Message>null</Message><Data></Data>" +
                    "</Result></Response>");

    /**
     * 是否启用接口调用桩
     */
    private boolean enable = false;
    /**
     * ReST 模式配置调用桩
     */
    private InvokeResponseStub restStub = DEFAULT_REST;

    /**
     * SOAP 模式配置调用桩
     */
    private InvokeResponseStub soapStub = DEFAULT_SOAP;

    /**
     * Named getEnable rather than isEnable even though the field is a primitive boolean.
     */
    public boolean getEnable() {
        return enable;
    }

    public StubInvokeProperties setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public InvokeResponseStub getRestStub() {
        return restStub;
    }

    public StubInvokeProperties setRestStub(InvokeResponseStub restStub) {
        this.restStub = restStub;
        return this;
    }

    public InvokeResponseStub getSoapStub() {
        return soapStub;
    }

    public StubInvokeProperties setSoapStub(InvokeResponseStub soapStub) {
        this.soapStub = soapStub;
        return this;
    }

    /**
     * 调用结果返回模拟体
     */
    public static class InvokeResponseStub {

        /**
         * 返回报文
         */
        private String content;

        /**
         * Leaves content null until setContent is called.
         */
        public InvokeResponseStub() {
        }

        public InvokeResponseStub(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        /**
         * Returns this, so a new stub can be built as new InvokeResponseStub().setContent(...).
         */
        public InvokeResponseStub setContent(String content) {
            this.content = content;
            return this;
        }
    }
}
