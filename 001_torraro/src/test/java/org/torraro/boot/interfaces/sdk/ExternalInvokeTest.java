/*
 * Checks that external interfaces are invoked by server and interface code against the loopback
 * mock server. A REST call fills a path variable, adds required header and query params from their
 * defaults, and sends a reshaped body. The loaded interface is written back to Redis. A missing
 * path variable or unknown code throws before any request is sent, and a frontal server encrypts
 * the outgoing packet and decrypts the answer with AES.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.PacketEncryptDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.torraro.integration.sdk.exception.PathVariableInvalidException;
import org.torraro.starter.interfaces.codec.CodecAlgorithm;

/**
 * An EXTERNAL interface called by its codes through InterfaceInvokerContainer.
 */
class ExternalInvokeTest extends InvokeTestSupport {

    /**
     * A required REQ string param of interface 9100001. Its type places it as a header or as a GET
     * query param, and its default is used because the caller supplies neither.
     */
    private static DocumentParamDTO requiredParam(String type, String name, String defaultValue) {
        DocumentParamDTO param = new DocumentParamDTO();
        param.setInterfaceId(9_100_001L);
        param.setTenantId(TENANT);
        param.setActionType("REQ");
        param.setParamType(type);
        param.setParamValueType("STRING");
        param.setParamName(name);
        param.setRequiredFlag(1);
        param.setDefaultValue(defaultValue);
        return param;
    }

    @Test
    void externalRestByCodes() throws Exception {
        cacheServer("CORE_REST", "EXTERNAL", "REST", thirdParty.url("/api").toString());
        // the interface is not in Redis: it comes from the torraro-interface stand-in and is written back
        InterfaceServerCacheHelper.delInterface(TENANT, NS, "CORE_REST", "CORE_ORDER");
        // The two params are cached under ids 1 and 2.
        InterfaceServerCacheHelper.cacheDocParam(TENANT, NS, "CORE_REST", "CORE_ORDER", 1L, requiredParam("HEADER", "X-Channel", "web"));
        InterfaceServerCacheHelper.cacheDocParam(TENANT, NS, "CORE_REST", "CORE_ORDER", 2L, requiredParam("GET", "lang", "en"));
        // Exactly one queued answer for the single request.
        thirdParty.enqueue(new MockResponse().setBody("{\"ok\":true}").setHeader("Content-Type", "application/json"));

        RequestPayloadDTO payload = json("{\"qty\":2}");
        // 42 fills {id} of the interface path /orders/{id}.
        payload.setPathVariableMap(Collections.singletonMap("id", "42"));
        ResponsePayloadDTO response = invoke("CORE_REST", "CORE_ORDER", payload);

        RecordedRequest request = thirdParty.takeRequest();
        assertThat(request.getMethod()).isEqualTo("POST");
        // /api from the server, /orders/42 from the interface, and lang=en from the default.
        assertThat(request.getPath()).isEqualTo("/api/orders/42?lang=en");
        assertThat(request.getHeader("X-Channel")).isEqualTo("web");
        // The body is wrapped under "order", and the returned payload is the answer in upper case,
        // so the interface converts in both directions.
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"order\":{\"qty\":2}}");
        assertThat(response.getStatus()).isEqualTo("200");
        assertThat(response.getPayload()).isEqualTo("{\"OK\":TRUE}");
        // The interface, path template included, now sits in the server's hash under field
        // interface:CORE_ORDER.
        assertThat(SafeRedisHelper.execute(TorraRoService.Interface.REDIS_DB, redisHelper,
                () -> redisHelper.hshGet("hitf:config:0:CORE_NS:CORE_REST", "interface:CORE_ORDER"))).contains("/orders/{id}");
    }

    @Test
    void errorsComeBackAsThrown() {
        cacheServer("CORE_REST_ERR", "EXTERNAL", "REST", thirdParty.url("/api").toString());
        cacheInterface("CORE_REST_ERR", "CORE_ITEM", "/items/{id}", "GET");

        // No path variable map, so {id} cannot be filled.
        assertThatThrownBy(() -> invoke("CORE_REST_ERR", "CORE_ITEM", new RequestPayloadDTO()))
                .isInstanceOf(PathVariableInvalidException.class)
                .hasMessageContaining("hitf.error.api_path_variable_invalid");
        assertThatThrownBy(() -> invoke("CORE_REST_ERR", "CORE_UNKNOWN", new RequestPayloadDTO()))
                .hasMessageContaining("error.data_not_exists");
        // Neither error reaches the mock server.
        assertThat(thirdParty.getRequestCount()).isZero();
    }

    /**
     * The packet goes out encrypted and comes back decrypted with the configured algorithm and key.
     */
    @Test
    void externalFrontalEncryptsThePacket() throws Exception {
        cacheServer("CORE_FRONTAL", "EXTERNAL_FRONTAL", "REST", thirdParty.url("/api").toString());
        cacheInterface("CORE_FRONTAL", "CORE_PAY", "/pay", "POST");
        PacketEncryptDTO encrypt = new PacketEncryptDTO();
        encrypt.setEnabledFlag(true);
        encrypt.setEncryptPolicy("ENCRYPT_PACKET_DATA");
        encrypt.setEncryptAlgorithm("AES");
        encrypt.setEncryptKey("core-frontal-key");
        // The encryption settings are cached for this interface with the "ITF" and "OUT"
        // qualifiers.
        InterfaceServerCacheHelper.cachePacketEncrypt(TENANT, NS, "CORE_FRONTAL", "CORE_PAY", "ITF", "OUT", encrypt);
        // The answer is AES-encrypted with the same key, so the invoker must decrypt it to pass
        // the check below.
        thirdParty.enqueue(new MockResponse().setBody(CodecAlgorithm.AES.encrypt("{\"paid\":true}", "core-frontal-key"))
                .setHeader("Content-Type", "application/json"));

        ResponsePayloadDTO response = invoke("CORE_FRONTAL", "CORE_PAY", json("{\"amount\":10}"));

        // The body that reached the server decrypts back to the payload sent.
        assertThat(CodecAlgorithm.AES.decrypt(thirdParty.takeRequest().getBody().readUtf8(), "core-frontal-key"))
                .isEqualTo("{\"amount\":10}");
        assertThat(response.getPayload()).isEqualTo("{\"paid\":true}");
    }
}
