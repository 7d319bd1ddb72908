/*
 * Checks that the default interceptor chain enforces the request signature only for a server whose
 * verify-sign flag is set. A request whose H-INVOKE-VERIFY-SIGN header is missing, or does not
 * match the value InvokeSignUtils computes for it, is rejected; a matching one goes through to the
 * third party. Each case runs the chain first and calls invoke only afterwards, so a rejected
 * request throws before anything is sent. The MockWebServer's request count confirms this. A
 * second server without the flag takes any header value.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.pelnetro.core.exception.CommonException;
import okhttp3.mockwebserver.MockResponse;
import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.interceptor.InvokeInterceptorFactory;
import org.torraro.boot.interfaces.sdk.util.InvokeSignUtils;

/**
 * The default invoke interceptor chain checks the request's signature when the server asks for it, before the
 * interface is called by its codes.
 */
class InvokeSignVerifyTest extends InvokeTestSupport {

    private RequestPayloadDTO request(String sign) {
        RequestPayloadDTO payload = json("{\"amount\":5}");
        payload.setRequestParamMap(Collections.singletonMap("lang", "en"));
        // A mutable HashMap is used here so the signed case can put the computed sign into this
        // same map after the payload is built.
        Map<String, String> headers = new HashMap<>();
        headers.put("H-INVOKE-VERIFY-SIGN", sign);
        payload.setHeaderParamMap(headers);
        return payload;
    }

    private void interceptAndInvoke(String serverCode, RequestPayloadDTO payload) {
        // The chain throws on a bad or missing sign, so the invoke on the next line is reached
        // only by requests that pass; the interface code is fixed to BIZ_SIGN_GO.
        InvokeInterceptorFactory.newInstance().createDefaultInvokeInterceptorChain()
                .intercept(TENANT, NS, serverCode, "BIZ_SIGN_GO", payload);
        invoke(serverCode, "BIZ_SIGN_GO", payload);
    }

    @Test
    void onlyTheMatchingSignPasses() throws Exception {
        cacheServer("BIZ_SIGN", "EXTERNAL", "REST", thirdParty.url("/api").toString(),
                server -> server.setInvokeVerifySignFlag(true));
        cacheInterface("BIZ_SIGN", "BIZ_SIGN_GO", "/pay", "POST");
        thirdParty.enqueue(new MockResponse().setBody("{}"));

        // The sign is computed from this very payload object and then written into its header, so
        // the header holds the value calculated for this body and query.
        RequestPayloadDTO signed = request(null);
        signed.getHeaderParamMap().put("H-INVOKE-VERIFY-SIGN", InvokeSignUtils.sign(signed));
        interceptAndInvoke("BIZ_SIGN", signed);
        assertThat(thirdParty.takeRequest().getBody().readUtf8()).isEqualTo("{\"amount\":5}");

        // This request carries the sign of the signed request but a different body ({"amount":5}
        // becomes {"amount":500}), so the value calculated in the chain no longer matches the
        // header.
        RequestPayloadDTO tampered = request(InvokeSignUtils.sign(signed));
        tampered.setPayload("{\"amount\":500}");
        assertThatThrownBy(() -> interceptAndInvoke("BIZ_SIGN", tampered)).isInstanceOf(CommonException.class)
                .hasMessageContaining("error.hitf.interface.supported_sign_not_match_calculated");
        assertThatThrownBy(() -> interceptAndInvoke("BIZ_SIGN", request(null))).isInstanceOf(CommonException.class)
                .hasMessageContaining("error.hitf.interface.missing_invoke_verify_sign");
        // The count stays at 1: only the validly signed request reached the third party, and both
        // rejected ones threw in the chain before invoke.
        assertThat(thirdParty.getRequestCount()).isEqualTo(1);

        // a server without the flag takes any request
        cacheServer("BIZ_NOSIGN", "EXTERNAL", "REST", thirdParty.url("/api").toString());
        cacheInterface("BIZ_NOSIGN", "BIZ_SIGN_GO", "/pay", "POST");
        // The second queued answer serves this call, which raises the request count from 1 to 2.
        thirdParty.enqueue(new MockResponse().setBody("{}"));
        interceptAndInvoke("BIZ_NOSIGN", request("anything"));
        assertThat(thirdParty.getRequestCount()).isEqualTo(2);
    }
}
