package org.torraro.interfaces.oauth.constant;

/**
 * Stand-in for the framework's SOAP versions: each gives its envelope as a FreeMarker template with the
 * placeholders {@code soapSecurity}, {@code soapHeader} and {@code soapBody}.
 */
public enum SoapVersion {

    SOAP11("http://schemas.xmlsoap.org/soap/envelope/"),
    SOAP12("http://www.w3.org/2003/05/soap-envelope");

    private final String namespace;

    SoapVersion(String namespace) {
        this.namespace = namespace;
    }

    public String version() {
        return name();
    }

    public String template() {
        return "<soapenv:Envelope xmlns:soapenv=\"" + namespace + "\">"
                + "<soapenv:Header>${soapSecurity}${soapHeader}</soapenv:Header>"
                + "<soapenv:Body>${soapBody}</soapenv:Body>"
                + "</soapenv:Envelope>";
    }
}
