package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.stubs.services.StubController;

/**
 * An INTERNAL interface is called by its service name through the load-balanced Feign proxy; the stub
 * services, registered by simple discovery as torraro-orchestration, answer a body posted to an unknown path with
 * itself.
 */
class InternalInvokeTest extends InvokeTestSupport {

    @Test
    void internalByServiceName() {
        cacheServer("CORE_INTERNAL", "INTERNAL", "REST", "torraro-orchestration");
        cacheInterface("CORE_INTERNAL", "CORE_ECHO", "/v1/core-echo/{id}", "POST");

        RequestPayloadDTO payload = json("{\"echo\":\"東京\"}");
        payload.setPathVariableMap(Collections.singletonMap("id", "7"));
        payload.setRequestParamMap(Collections.singletonMap("lang", "ja+JP"));
        ResponsePayloadDTO response = invoke("CORE_INTERNAL", "CORE_ECHO", payload);

        assertThat(response.getStatus()).isEqualTo("200");
        assertThat(response.getPayload()).isEqualTo("{\"echo\":\"東京\"}");
        List<Map<String, Object>> requests = stubServices.getBean(StubController.class).requests();
        assertThat(requests).anySatisfy(request -> {
            assertThat(request).containsEntry("path", "/v1/core-echo/7").containsEntry("query", "lang=ja%2BJP");
            assertThat(request).containsEntry("method", "POST");
        });
    }
}
