/*
 * Sends one payload through a SOAP 1.2 interface to a mock server and checks both the envelope
 * that goes out and the payload that comes back. The server config supplies the namespace and
 * prefix, and the interface supplies the version, the operation name and the action. The mock
 * answer is a SOAP 1.2 envelope, and only the content of its Body is returned.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.request.RequestContextHolder;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 * The SOAP template wraps the payload in the envelope of the configured SOAP version and returns the content
 * of the answer's Body.
 */
class SoapInvokeTemplateTest extends InvokeTestSupport {

    @Test
    void soapTemplate() throws Exception {
        cacheServer("CORE_SOAP", "EXTERNAL", "SOAP", thirdParty.url("/ws").toString(), server -> {
            server.setSoapNamespace("urn:core");
            // The namespace urn:core and the prefix c name the operation element, which takes its
            // local name getCity from the interface path.
            server.setSoapElementPrefix("c");
        });
        cacheInterface("CORE_SOAP", "CORE_CITY", "getCity", "POST", itf -> {
            itf.setSoapVersion("SOAP12");
            // Sent as the request's SOAPAction header.
            itf.setSoapAction("urn:core/getCity");
        });
        thirdParty.enqueue(new MockResponse().setHeader("Content-Type", "application/soap+xml; charset=UTF-8")
                .setBody("<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body>"
                        + "<c:getCityResponse xmlns:c=\"urn:core\"><c:name>東京</c:name></c:getCityResponse>"
                        + "</env:Body></env:Envelope>"));

        // a call from no web request gets the Body's content
        RequestContextHolder.resetRequestAttributes();
        RequestPayloadDTO payload = new RequestPayloadDTO();
        payload.setPayload("<c:code>東京</c:code>");
        ResponsePayloadDTO response = invoke("CORE_SOAP", "CORE_CITY", payload);

        RecordedRequest request = thirdParty.takeRequest();
        assertThat(request.getPath()).isEqualTo("/ws");
        assertThat(request.getHeader("SOAPAction")).isEqualTo("urn:core/getCity");
        String envelope = request.getBody().readUtf8();
        // SOAP12 selects the SOAP 1.2 envelope namespace under the soapenv prefix; with no request
        // attributes bound, the envelope must not carry an H-Invoke-Key.
        assertThat(envelope).startsWith("<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\">")
                .contains("<soapenv:Body><c:getCity xmlns:c=\"urn:core\">", "<c:code>東京</c:code>")
                .doesNotContain("H-Invoke-Key");
        assertThat(response.getStatus()).isEqualTo("200");
        // The answer is the Body's child element as text, keeping its own namespace declaration,
        // rather than the whole envelope.
        assertThat(response.getPayload())
                .isEqualTo("<c:getCityResponse xmlns:c=\"urn:core\"><c:name>東京</c:name></c:getCityResponse>");
    }
}
