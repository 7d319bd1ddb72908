package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.torraro.boot.interfaces.AbstractInterfaceTest;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.manager.InterfaceInvokerContainer;

/**
 * I4: an EXTERNAL interface called by its codes through InterfaceInvokerContainer.
 */
class ExternalInvokeTest extends AbstractInterfaceTest {

    private static final Long TENANT = 0L;
    private static final String NS = "CORE_NS";

    @Autowired
    private InterfaceServerCacheHelper cacheHelper;
    @Autowired
    private Environment environment;

    private MockWebServer thirdParty;

    @BeforeEach
    void start() throws Exception {
        thirdParty = new MockWebServer();
        thirdParty.start();
    }

    @AfterEach
    void stop() throws Exception {
        thirdParty.shutdown();
    }

    private ResponsePayloadDTO invoke(String serverCode, String interfaceCode, RequestPayloadDTO payload) {
        ApiInvokeContext.initInterfaceOperateService("torraro-interface", environment);
        InterfaceServerDTO server = cacheHelper.fetchInterfaceServer(TENANT, NS, serverCode, InterfaceServerDTO.class);
        return InterfaceInvokerContainer.getInterfaceServerCategoryInvoker(server.getServiceCategory())
                .invoke(TENANT, NS, serverCode, interfaceCode, payload, null, ApiInvokeContext.getInstanceByThreadLocal());
    }

    private void cacheServer(String serverCode, String category, String serviceType) {
        InterfaceServerDTO server = InterfaceServerDTO.builder().tenantId(TENANT).namespace(NS).serverCode(serverCode)
                .serviceCategory(category).serviceType(serviceType).domainUrl(thirdParty.url("/api").toString())
                .status("ENABLED").build();
        InterfaceServerCacheHelper.cacheInterfaceServer(TENANT, NS, serverCode, server);
    }

    private void cacheInterface(String serverCode, String interfaceCode, String url, String method, String mappingClass) {
        InterfaceDTO itf = new InterfaceDTO();
        itf.setTenantId(TENANT);
        itf.setInterfaceId(9_100_001L);
        itf.setInterfaceCode(interfaceCode);
        itf.setInterfaceUrl(url);
        itf.setRequestMethod(method);
        itf.setMappingClass(mappingClass);
        itf.setStatus("ENABLED");
        InterfaceServerCacheHelper.cacheInterface(TENANT, NS, serverCode, interfaceCode, itf);
    }

    @Test
    void externalRestByCodes() throws Exception {
        cacheServer("CORE_REST", "EXTERNAL", "REST");
        cacheInterface("CORE_REST", "CORE_ORDER", "/orders/{id}", "POST", null);
        thirdParty.enqueue(new MockResponse().setBody("{\"ok\":true}").setHeader("Content-Type", "application/json"));

        RequestPayloadDTO payload = new RequestPayloadDTO();
        payload.setPayload("{\"qty\":2}");
        payload.setMediaType("application/json");
        payload.setPathVariableMap(Collections.singletonMap("id", "42"));
        payload.setRequestParamMap(Collections.singletonMap("lang", "en"));
        ResponsePayloadDTO response = invoke("CORE_REST", "CORE_ORDER", payload);

        RecordedRequest request = thirdParty.takeRequest();
        assertThat(request.getMethod()).isEqualTo("POST");
        assertThat(request.getPath()).isEqualTo("/api/orders/42?lang=en");
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"qty\":2}");
        assertThat(response.getStatus()).isEqualTo("200");
        assertThat(response.getPayload()).isEqualTo("{\"ok\":true}");
    }
}
