/*
 * Base for the sdk invoke tests: a MockWebServer is started fresh for each test, and helpers write
 * a server and an interface into Redis through InterfaceServerCacheHelper. The invoke helper reads
 * the server back from that cache, picks the invoker by the server's service category and calls it
 * with the thread-local ApiInvokeContext. A server must be cached before invoke, because its
 * category is read from the cache. Every record uses tenant 0, namespace CORE_NS and a fixed id,
 * so caching the same codes again overwrites what an earlier call wrote.
 */
package org.torraro.boot.interfaces.sdk;

import java.util.function.Consumer;

import com.fasterxml.jackson.databind.ObjectMapper;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.torraro.boot.interfaces.AbstractInterfaceTest;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.manager.InterfaceInvokerContainer;
import org.torraro.core.redis.RedisHelper;

/**
 * Interfaces of tenant 0 in namespace CORE_NS, configured in Redis and called by their codes; a MockWebServer on
 * loopback is the third party.
 */
abstract class InvokeTestSupport extends AbstractInterfaceTest {

    /**
     * Every cache write and invoke here uses these values, so reads made by the tests must pass
     * the same tenant and namespace.
     */
    static final Long TENANT = 0L;
    static final String NS = "CORE_NS";

    @Autowired
    InterfaceServerCacheHelper cacheHelper;
    @Autowired
    Environment environment;
    @Autowired
    RedisHelper redisHelper;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * It is recreated before and shut down after each test, so its queued answers and request
     * count start empty, and URLs built from it are valid only within one test.
     */
    MockWebServer thirdParty;

    @BeforeEach
    void startThirdParty() throws Exception {
        thirdParty = new MockWebServer();
        thirdParty.start();
    }

    @AfterEach
    void stopThirdParty() throws Exception {
        thirdParty.shutdown();
    }

    /**
     * The shortest call of an interface by its codes, as the README shows it.
     */
    ResponsePayloadDTO invoke(String serverCode, String interfaceCode, RequestPayloadDTO payload) {
        // This must run before the context is taken from the thread local in the call below; the
        // service name given is torraro-interface.
        ApiInvokeContext.initInterfaceOperateService("torraro-interface", environment);
        InterfaceServerDTO server = cacheHelper.fetchInterfaceServer(TENANT, NS, serverCode, InterfaceServerDTO.class);
        // The cached server's service category, such as EXTERNAL or INTERNAL, selects the invoker
        // from InterfaceInvokerContainer.
        return InterfaceInvokerContainer.getInterfaceServerCategoryInvoker(server.getServiceCategory())
                .invoke(TENANT, NS, serverCode, interfaceCode, payload, null, ApiInvokeContext.getInstanceByThreadLocal());
    }

    /**
     * A request with a JSON payload.
     */
    static RequestPayloadDTO json(String payload) {
        RequestPayloadDTO request = new RequestPayloadDTO();
        request.setPayload(payload);
        request.setMediaType("application/json");
        return request;
    }

    InterfaceServerDTO cacheServer(String serverCode, String category, String serviceType, String domainUrl) {
        return cacheServer(serverCode, category, serviceType, domainUrl, server -> { });
    }

    /**
     * The server, changed by {@code changes} before it is written to Redis (once).
     */
    InterfaceServerDTO cacheServer(String serverCode, String category, String serviceType, String domainUrl,
                                   Consumer<InterfaceServerDTO> changes) {
        // Every server gets id 9_100_000 and status ENABLED; any other field a test needs, such as
        // the verify-sign flag, is set through changes.
        InterfaceServerDTO server = InterfaceServerDTO.builder().interfaceServerId(9_100_000L).tenantId(TENANT)
                .namespace(NS).serverCode(serverCode).serviceCategory(category).serviceType(serviceType)
                .domainUrl(domainUrl).status("ENABLED").build();
        // The changes run before the write, so they are part of what goes to the cache.
        changes.accept(server);
        InterfaceServerCacheHelper.cacheInterfaceServer(TENANT, NS, serverCode, server);
        return server;
    }

    InterfaceDTO cacheInterface(String serverCode, String interfaceCode, String url, String method) {
        return cacheInterface(serverCode, interfaceCode, url, method, itf -> { });
    }

    /**
     * The interface, changed by {@code changes} before it is written to Redis (once).
     */
    InterfaceDTO cacheInterface(String serverCode, String interfaceCode, String url, String method,
                                Consumer<InterfaceDTO> changes) {
        InterfaceDTO itf = new InterfaceDTO();
        itf.setTenantId(TENANT);
        // Every interface gets the same id, 9_100_002.
        itf.setInterfaceId(9_100_002L);
        itf.setInterfaceCode(interfaceCode);
        itf.setInterfaceUrl(url);
        itf.setRequestMethod(method);
        itf.setStatus("ENABLED");
        changes.accept(itf);
        // It is cached under both the server code and the interface code, so invoke(serverCode,
        // interfaceCode, ...) finds it.
        InterfaceServerCacheHelper.cacheInterface(TENANT, NS, serverCode, interfaceCode, itf);
        return itf;
    }
}
