/*
 * Drives one REST interface through the invoke path against a mock server, then checks what goes
 * out on the wire and what comes back. The single test runs four phases in order, and they share
 * state. The OAuth token fetched in the first phase is reused in the second until a 401 forces a
 * refresh. The mock server's queue must hold the answers in the exact order the requests are made.
 * The stub properties changed in the last phase are reset in a finally block, and the final
 * request count confirms that the stubbed call never reached the server.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import com.aayushatharva.brotli4j.decoder.Decoder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import okhttp3.mockwebserver.MockResponse;
import org.apache.commons.io.IOUtils;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.torraro.boot.interfaces.infra.properties.StubInvokeProperties;
import org.torraro.boot.interfaces.sdk.auth.InterfaceAuthLevel;
import org.torraro.boot.interfaces.sdk.cache.helper.AuthConfigCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;

/**
 * The REST template sends the built request and returns status, text and headers; a 401 is retried once with a
 * refreshed token; stub mode answers without a call.
 */
class RestInvokeTemplateTest extends InvokeTestSupport {

    /**
     * A shared bean: while it is set to stub mode, every invoke is affected until it is reset.
     */
    @Autowired
    private StubInvokeProperties stubInvokeProperties;

    @Test
    void restTemplate() throws Exception {
        // The token URL and the API live on the same mock server, so token fetches and API calls
        // are answered from one queue in call order.
        cacheServer("CORE_REST_TPL", "EXTERNAL", "REST", thirdParty.url("/api").toString());
        cacheInterface("CORE_REST_TPL", "CORE_UPLOAD", "/files/{dir}", "POST");
        HttpAuthorization oauth = new HttpAuthorization();
        oauth.setAuthType(HttpAuthorization.OAUTH2);
        oauth.setTokenUrl(thirdParty.url("/token").toString());
        oauth.setClientId("core");
        // Caches OAuth2 client settings for this server and interface at SERVER level, so the
        // template fetches a bearer token before calling.
        AuthConfigCacheHelper.cacheAuthConfig(TENANT, "CORE_REST_TPL", "CORE_UPLOAD", InterfaceAuthLevel.SERVER, "9100000", oauth);

        // multipart: text parts and a file part, path variable, query and header
        thirdParty.enqueue(new MockResponse().setBody("{\"access_token\":\"t1\"}"));
        // Queued after the token answer because the token is fetched first.
        thirdParty.enqueue(new MockResponse().setBody("{\"saved\":1}").setHeader("X-Trace", "abc"));
        RequestPayloadDTO multipart = new RequestPayloadDTO();
        multipart.setMediaType("multipart/form-data");
        multipart.setPathVariableMap(Collections.singletonMap("dir", "docs"));
        // The value R&D +2 checks query encoding: & becomes %26, the space becomes %20 and +
        // becomes %2B.
        multipart.setRequestParamMap(Collections.singletonMap("dept", "R&D +2"));
        multipart.setHeaderParamMap(Collections.singletonMap("X-Caller", "core"));
        multipart.setBodyParamMap(Collections.singletonMap("title", "Report"));
        multipart.setMultipartFileMap(Collections.singletonMap("file",
                new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes())));
        ResponsePayloadDTO saved = invoke("CORE_REST_TPL", "CORE_UPLOAD", multipart);

        // No token is cached yet, so the first request is the token fetch.
        assertThat(thirdParty.takeRequest().getPath()).isEqualTo("/token");
        RecordedRequest upload = thirdParty.takeRequest();
        assertThat(upload.getPath()).isEqualTo("/api/files/docs?dept=R%26D%20%2B2");
        // The access_token from the token answer, t1, is sent as a Bearer header.
        assertThat(upload.getHeader("Authorization")).isEqualTo("Bearer t1");
        assertThat(upload.getHeader("X-Caller")).isEqualTo("core");
        assertThat(upload.getHeader("Content-Type")).startsWith("multipart/form-data");
        String body = upload.getBody().readUtf8();
        assertThat(body).contains("name=\"title\"", "Report", "name=\"file\"; filename=\"a.txt\"", "hello");
        assertThat(saved.getStatus()).isEqualTo("200");
        assertThat(saved.getPayload()).isEqualTo("{\"saved\":1}");
        // Headers from the third party's answer are passed back to the caller.
        assertThat(saved.getTargetResponseHeaders()).containsEntry("X-Trace", "abc");

        // form body; the 401 answer is retried once with a new token
        thirdParty.enqueue(new MockResponse().setResponseCode(401).setBody("expired"));
        thirdParty.enqueue(new MockResponse().setBody("{\"access_token\":\"t2\"}"));
        thirdParty.enqueue(new MockResponse().setBody("accepted").setHeader("Content-Type", "text/plain"));
        RequestPayloadDTO form = new RequestPayloadDTO();
        form.setMediaType("application/x-www-form-urlencoded");
        form.setPathVariableMap(Collections.singletonMap("dir", "forms"));
        // A LinkedHashMap keeps the field order, so the encoded body can be compared as one
        // string.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("name", "Zoë");
        fields.put("size", "2");
        form.setBodyParamMap(fields);
        ResponsePayloadDTO accepted = invoke("CORE_REST_TPL", "CORE_UPLOAD", form);

        RecordedRequest first = thirdParty.takeRequest();
        // The first attempt reuses the cached t1 without fetching a token.
        assertThat(first.getHeader("Authorization")).isEqualTo("Bearer t1");
        // Form fields are percent-encoded as UTF-8, so ë becomes its two bytes %C3%AB.
        assertThat(first.getBody().readUtf8()).isEqualTo("name=Zo%C3%AB&size=2");
        assertThat(thirdParty.takeRequest().getPath()).isEqualTo("/token");
        // The retry carries the new token t2, and its answer is returned rather than the 401 body.
        assertThat(thirdParty.takeRequest().getHeader("Authorization")).isEqualTo("Bearer t2");
        assertThat(accepted.getStatus()).isEqualTo("200");
        assertThat(accepted.getPayload()).isEqualTo("accepted");

        // a path variable is one encoded segment; a text body goes in the encoding that its header declares
        for (String encoding : new String[]{"deflate", "br"}) {
            thirdParty.enqueue(new MockResponse().setBody("ok"));
            RequestPayloadDTO text = new RequestPayloadDTO();
            text.setMediaType("application/json");
            text.setPathVariableMap(Collections.singletonMap("dir", "a b/c"));
            text.setHeaderParamMap(Collections.singletonMap("Content-Encoding", encoding));
            text.setPayload("{\"name\":\"Zoë\"}");
            invoke("CORE_REST_TPL", "CORE_UPLOAD", text);
            RecordedRequest sent = thirdParty.takeRequest();
            // The slash in a b/c is encoded as %2F, so it stays inside one path segment instead of
            // adding a level.
            assertThat(sent.getPath()).isEqualTo("/api/files/a%20b%2Fc");
            byte[] sentBody = sent.getBody().readByteArray();
            // deflate is read through InflaterInputStream, which expects a zlib-wrapped stream,
            // and br through the Brotli decoder; in both cases the original UTF-8 text must come
            // back.
            assertThat(new String("br".equals(encoding) ? Decoder.decompress(sentBody).getDecompressedData()
                    : IOUtils.toByteArray(new InflaterInputStream(new ByteArrayInputStream(sentBody))), StandardCharsets.UTF_8))
                    .isEqualTo("{\"name\":\"Zoë\"}");
        }

        // stub mode answers without a call
        stubInvokeProperties.setEnable(true).setRestStub(new StubInvokeProperties.InvokeResponseStub("{\"city\":\"東京\"}"));
        try {
            ResponsePayloadDTO stubbed = invoke("CORE_REST_TPL", "CORE_UPLOAD", form);
            assertThat(stubbed.getStatus()).isEqualTo("200");
            assertThat(stubbed.getPayload()).isEqualTo("{\"city\":\"東京\"}");
        } finally {
            // Restored in finally so that a failed assertion cannot leave stub mode on for later
            // tests.
            stubInvokeProperties.setEnable(false).setRestStub(StubInvokeProperties.DEFAULT_REST);
        }
        // Seven requests in total: token and upload, then the 401, the token and the retry, then
        // one for each encoding; the stubbed call adds none.
        assertThat(thirdParty.getRequestCount()).isEqualTo(7);
    }
}
