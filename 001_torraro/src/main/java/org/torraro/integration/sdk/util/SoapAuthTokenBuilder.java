/*
 * Builds a WS-Security UsernameToken header. It creates an empty SAAJ SOAP message, lets WSS4J add
 * the security header and token, serialises the message, and cuts out the wsse:Security element
 * with the WSSE pattern. Each call adds a fresh nonce and created timestamp, so results differ
 * from call to call.
 */
package org.torraro.integration.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;

/**
 * SOAP 认证: 构建 WS-Security UsernameToken 认证头
 */
public class SoapAuthTokenBuilder {

    /**
     * 匹配 &lt;wsse:Security&gt;...&lt;/wsse:Security&gt; 片段，其中包含 UsernameToken（Username、Password、Nonce、Created）
     */
    public static final Pattern WSSE = Pattern.compile("<wsse:Security.*?</wsse:Security>");

    public static String builderSecurity(String userName, String password, String passwordType) {
        MessageFactory factory = null;
        try {
            factory = MessageFactory.newInstance();
            SOAPMessage message = factory.createMessage();
            SOAPPart part = message.getSOAPPart();
            part.getEnvelope().addNamespaceDeclaration("soap", "http://schemas.xmlsoap.org/soap/envelope/");
            WSSecHeader wsSecHeader = new WSSecHeader();
            wsSecHeader.insertSecurityHeader(part);
            // Moves mustUnderstand onto the 'soap' prefix declared above, replacing the attribute
            // carrying the SAAJ default prefix.
            wsSecHeader.getSecurityHeader().removeAttribute("SOAP-ENV:mustUnderstand");
            wsSecHeader.getSecurityHeader().setAttribute("soap:mustUnderstand", "1");
            // user auth
            WSSecUsernameToken ut = new WSSecUsernameToken();
            ut.setPasswordType(passwordType);
            ut.setUserInfo(userName, password);
            // Created and nonce must be added before build, which writes them into the header
            // together with the user name and password.
            ut.addCreated();
            ut.addNonce();
            ut.build(part, wsSecHeader);
            // output
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            message.writeTo(outputStream);
            // The serialised message is decoded as UTF-8 before the regex runs. Any error comes
            // back wrapped in RuntimeException.
            String xml = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            return RegexUtil.getFirstMatcher(xml, 0, WSSE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
