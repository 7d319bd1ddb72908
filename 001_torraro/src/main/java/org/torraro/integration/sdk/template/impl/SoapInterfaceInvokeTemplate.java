/*
 * Adapts the shared interface-invoke template to SOAP/XML services in two ways. It flags an
 * unauthorized response when a configured XPath finds non-blank text in the parsed body. For SOAP
 * XML responses it post-processes the body by removing the envelope and returning only the
 * children of the Body element or of a configured node. One DocumentBuilderFactory, with DOCTYPE
 * declarations disabled, is shared by all calls. The InterfaceConverterProperties field is
 * injected after construction and is read only during post-processing.
 */
package org.torraro.integration.sdk.template.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.torraro.boot.interfaces.infra.properties.StubInvokeProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.constant.ContentTypeConstant;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.properties.InterfaceConverterProperties;
import org.torraro.integration.sdk.template.AbstractInterfaceInvokeTemplate;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;
import org.torraro.interfaces.oauth.domain.SoapData;
import org.torraro.interfaces.oauth.handler.impl.RequestAuthHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * <p>
 * soap接口执行器
 * </p>
 *
 */
@Component
public class SoapInterfaceInvokeTemplate extends AbstractInterfaceInvokeTemplate {
    // **************************************************
    // 静态变量
    // **************************************************

    private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();
    /**
     * 日志对象
     **/
    private static final Logger LOGGER = LoggerFactory.getLogger(SoapInterfaceInvokeTemplate.class);

    static {
        // 禁止DTD, 防止外部实体注入
        try {
            // With this feature set, any response containing a DOCTYPE fails to parse, and
            // detectUnauthorizedResponse then returns false. If the parser does not support the
            // feature, only a warning is logged and the factory is used without it.
            FACTORY.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            LOGGER.warn("disable doctype declaration failed, {}", e.getMessage());
        }
    }

    // **************************************************
    // 成员变量
    // **************************************************

    /**
     * 转化配置
     */
    @Autowired
    private InterfaceConverterProperties converterProperties;

    // **************************************************
    // 构造器
    // **************************************************


    public SoapInterfaceInvokeTemplate(RequestAuthHandler requestAuthHandler,
                                       StubInvokeProperties stubInvokeProperties,
                                       ObjectMapper objectMapper) {
        // converterProperties is field-injected, so it is still null here and must not be used in
        // the constructor.
        super(requestAuthHandler, stubInvokeProperties, objectMapper);
    }

    // **************************************************
    // 重写校验方法, 检测响应内容是否包含未授权信息
    // false 正常; true 未授权
    // **************************************************

    @Override
    protected boolean detectUnauthorizedResponse(String responseContent, String detectCondition) {
        // An empty or blank body or condition counts as authorized (false).
        if (StringUtils.isAnyBlank(responseContent, detectCondition)) {
            return false;
        }
        try {
            // A new DocumentBuilder is created on each call because DocumentBuilder is not
            // thread-safe, while the factory is shared across threads.
            StringReader stringReader = new StringReader(responseContent);
            InputSource inputSource = new InputSource(stringReader);
            DocumentBuilder documentBuilder = FACTORY.newDocumentBuilder();
            Document doc = documentBuilder.parse(inputSource);
            XPathFactory xPathFactory = XPathFactory.newInstance();
            // Turns on secure processing for XPath evaluation, which limits resource use by
            // expressions.
            xPathFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, Boolean.TRUE);
            XPath xPath = xPathFactory.newXPath();
            // Evaluating to STRING gives the text of the first matching node, or "" when nothing
            // matches. For example, condition "//error" on <r><error>invalid token</error></r>
            // gives "invalid token", so the result is true; with no error element the result is
            // "", so false.
            Object obj = xPath.evaluate(detectCondition, doc, XPathConstants.STRING);
            return Objects.nonNull(obj) && StringUtils.isNotBlank(Objects.toString(obj));
        } catch (Exception e) {
            // Parse errors, including a rejected DOCTYPE, and XPath errors are logged and treated
            // as authorized.
            log.warn("xpath extract failed, {}", e.getMessage());
            return false;
        }
    }

    // **************************************************
    // 重写抽象方法
    // **************************************************

    @Override
    public String serviceType() {
        // Fixed label "SOAP", paired with "REST" returned by the REST template.
        return "SOAP";
    }

    @Override
    public <REQ, RESP> ResponseData<RESP> invoke(RequestData<REQ> requestData, PayloadMarshaller<REQ> requestPayloadMarshaller, PayloadUnmarshaller<RESP> responsePayloadUnmarshaller, org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext apiInvokeContext) throws Exception {
        // Delegates unchanged to the inherited doInvoke; behaviour specific to SOAP lives in the
        // overrides around it.
        return doInvoke(requestData, requestPayloadMarshaller, responsePayloadUnmarshaller, apiInvokeContext);
    }

    // **************************************************
    // 重写模板方法
    // **************************************************

    @Override
    protected String responsePostProcess(RequestData<String> requestData, String responseContent, ContentType sourceContentType) throws DocumentException {
        // Only application/soap+xml and text/xml bodies are unwrapped; every other type, including
        // application/xml, is returned as received.
        if (!ContentTypeConstant.APPLICATION_SOAP_XML.getMimeType().equals(sourceContentType.getMimeType()) && !ContentTypeConstant.TEXT_XML.getMimeType().equals(sourceContentType.getMimeType())) {
            return responseContent;
        }
        // When ApiInvokeContext's plus-invoke flag is true, the full envelope is kept; a null flag
        // counts as false.
        Boolean plusInvokeFlag = ApiInvokeContext.HITF_PLUS_INVOKE_FLAG.get();
        if (plusInvokeFlag != null && plusInvokeFlag) {
            return responseContent;
        }
        // Only servlet requests whose URI contains "/v1/" or "/v2/" are unwrapped; for example
        // "/api/v1/orders" continues, while "/api/v3/orders" gets the raw body. If no current
        // request is bound, the exception is swallowed and unwrapping goes ahead.
        try {
            String requestUri = ((ServletRequestAttributes) (RequestContextHolder.currentRequestAttributes())).getRequest().getRequestURI();
            if (!requestUri.contains("/v1/") && !requestUri.contains("/v2/")) {
                return responseContent;
            }
        } catch (Exception ignore) {
        }
        // 转换为通用xml 剔除外层node
        // eg. <SOAP-ENV:Body> <ns3:getAllCountriesResponse> <ns3:country>test country</ns3:country></ns3:getAllCountriesResponse> </SOAP-ENV:Body>
        // dom path      //SOAP-ENV:Body/*
        SAXReader saxReader = new SAXReader();
        // 外部实体一律解析为空内容
        saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // The entity resolver set above turns every external entity into empty content. Malformed
        // XML throws a DocumentException out of this method.
        org.dom4j.Document document = saxReader.read(new StringReader(responseContent));
        String xpath;
        // converter 配置优先
        String negotiableSoapDataNode = Optional.ofNullable(converterProperties.getSoapDataNode()).orElse(Optional.ofNullable(requestData.getSoapData()).map(SoapData::getSoapDataNode).orElse(null));
        if (!StringUtils.isEmpty(negotiableSoapDataNode)) {
            if (!negotiableSoapDataNode.startsWith("/")) {
                xpath = "//" + negotiableSoapDataNode + "/*";
            } else {
                xpath = negotiableSoapDataNode;
            }
        } else {
            String rootPrefix = document.getRootElement().getNamespacePrefix();
            xpath = StringUtils.isEmpty(rootPrefix) ? "/*/*[local-name()='Body']/*" : "//" + rootPrefix + ":" + "Body/*";
        }
        StringBuilder soapBodyBuilder = new StringBuilder();
        // Each selected node is serialized with asXML, and the pieces are joined with no
        // separator. For the example above, the result is the getAllCountriesResponse element with
        // its content. If nothing matches, the result is an empty string.
        List<Node> nodes = document.selectNodes(xpath);
        nodes.forEach(item -> soapBodyBuilder.append(item.asXML()));
        String soapBody = soapBodyBuilder.toString();
        // Guarded so the possibly large body is only passed to the logger when debug output is on.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("============>soap body: [{}].", soapBody);
        }
        return soapBody;
    }
}
