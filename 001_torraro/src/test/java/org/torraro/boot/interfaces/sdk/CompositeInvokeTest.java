/*
 * Checks composite interfaces whose application picks among external instances by policy: WEIGHT
 * and ROUND_ROBIN pick one instance, a failing instance falls back to the next, and FANOUT merges
 * every instance's result. Before each test, the loopback dispatcher records each request's path
 * and body in calls. It answers /down with 404 and any other path with JSON naming that path.
 * Three published external servers, each with a POST interface, are cached alongside the composite
 * server. composite then caches one composite interface with its application and instances, and
 * call sends the same body each time, so recorded bodies differ only by converters and transforms.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.domain.vo.FieldMappingConfigVO;
import org.torraro.boot.interfaces.sdk.cache.helper.CompositeCacheHelper;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.ApplicationDTO;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.safe.SafeRedisHelper;

/**
 * COMPOSITE interfaces over EXTERNAL instances answered by a loopback server ({@code /a}, {@code /b} answer, {@code
 * /down} answers 404), called by their codes through InterfaceInvokerContainer.
 */
class CompositeInvokeTest extends InvokeTestSupport {

    /**
     * Server code shared by every composite interface in these tests.
     */
    private static final String COMPOSITE = "BIZ_COMP";
    /**
     * Request converter and response converter scripts. Each replaces every '}' of the payload, so
     * on a flat object it appends one field. For example, {"n":1} becomes {"n":1,"via":"A"} and
     * {"from":"/a/go"} becomes {"from":"/a/go","seen":"A"}.
     */
    private static final String CONVERTERS = "def requestDataConverter(dto) { dto.payload = dto.payload.replace('}', ',\"via\":\"A\"}'); dto }\n"
            + "def responseDataConverter(dto) { dto.payload = dto.payload.replace('}', ',\"seen\":\"A\"}'); dto }";

    /**
     * Synchronized because the dispatcher appends from the mock server's threads while the test
     * methods read and clear the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void instances() {
        thirdParty.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Stored as "path body" so calledPaths can cut at the first space; reading the
                // body consumes it, so it is read only here.
                calls.add(request.getPath() + " " + request.getBody().readUtf8());
                // A prefix match, so /down/go, the interface path under the /down server, gets the
                // 404.
                if (request.getPath().startsWith("/down")) {
                    return new MockResponse().setResponseCode(404).setBody("gone");
                }
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"from\":\"" + request.getPath() + "\"}");
            }
        });
        // Caches servers BIZ_CA, BIZ_CB and BIZ_CDOWN at /a, /b and /down, so their /go interfaces
        // are called at /a/go, /b/go and /down/go.
        for (String name : new String[]{"a", "b", "down"}) {
            String server = "BIZ_C" + name.toUpperCase();
            // a composite calls published servers only
            cacheServer(server, "EXTERNAL", "REST", thirdParty.url("/" + name).toString(), published -> {
                published.setStatus("PUBLISHED");
                published.setEnabledFlag(1);
            });
            // The code BIZ_C<NAME>_GO matches what inst builds from an upper-case name, so
            // instances resolve to these interfaces.
            cacheInterface(server, server + "_GO", "/go", "POST");
        }
        // The composite server gets no protocol and no URL, because its calls go to the instances'
        // servers.
        cacheServer(COMPOSITE, "COMPOSITE", null, null);
    }

    /**
     * The name must be upper case ("A", "B", "DOWN") to match the cached servers. The first
     * instance gets weight 2 and the rest weight 1; with A at 2 and B at 1, the WEIGHT test sees
     * a, a, b, a.
     */
    private static ApplicationInstDTO inst(long instInterfaceId, String name, int orderSeq, String mappingClass) {
        ApplicationInstDTO inst = new ApplicationInstDTO();
        inst.setInstInterfaceId(instInterfaceId);
        inst.setNamespace(NS);
        inst.setServerCode("BIZ_C" + name);
        inst.setInterfaceCode("BIZ_C" + name + "_GO");
        inst.setEnabledFlag(1);
        inst.setOrderSeq(orderSeq);
        inst.setWeight(orderSeq == 1 ? 2 : 1);
        inst.setMappingClass(mappingClass);
        return inst;
    }

    /**
     * A composite interface of its own id whose application has the policy and the instances (none cached without a
     * policy), with no invoke counters yet.
     */
    private void composite(String interfaceCode, long interfaceId, String policy, ApplicationInstDTO... insts) {
        // The interface id is set explicitly because the composite cache is keyed by it.
        cacheInterface(COMPOSITE, interfaceCode, null, "POST", itf -> itf.setInterfaceId(interfaceId));
        SafeRedisHelper.execute(TorraRoService.Interface.REDIS_DB, redisHelper, () -> {
            // Removes the composite hash for this id, so nothing written by an earlier call for
            // the same id survives. With a null policy the application therefore has to be loaded
            // from elsewhere.
            redisHelper.delKey(String.format(CompositeCacheHelper.KEY, interfaceId));
            return null;
        });
        // Without a policy no application or instance is cached, which is the case the fallback
        // test needs.
        if (policy == null) {
            return;
        }
        ApplicationDTO app = new ApplicationDTO();
        app.setTenantId(TENANT);
        app.setApplicationCode(interfaceCode);
        app.setComposePolicy(policy);
        app.setEnabledFlag(1);
        CompositeCacheHelper.cacheApp(interfaceId, app);
        for (ApplicationInstDTO inst : insts) {
            // Each instance is tied to the composite interface id before caching, keyed by its own
            // instance interface id.
            inst.setInterfaceId(interfaceId);
            CompositeCacheHelper.cacheInst(interfaceId, inst.getInstInterfaceId(), inst);
        }
    }

    /**
     * Caches a published REST_TO_REST rule for the REQUEST direction, keyed by tenant, application
     * code and instance interface code. The mapping expression is appended after a fixed script
     * header.
     */
    private static void transformRule(String applicationCode, String interfaceCode, String mapping) {
        FieldMappingConfigVO rule = new FieldMappingConfigVO();
        rule.setStatusCode("PUBLISHED");
        rule.setTransformType("REST_TO_REST");
        rule.setTransformScript("%dw 2.0\noutput application/json\n---\n" + mapping);
        InterfaceServerCacheHelper.cacheCompositeTransform(TENANT, applicationCode, interfaceCode, "REQUEST", rule);
    }

    private ResponsePayloadDTO call(String interfaceCode) {
        // Every composite call sends {"n":1} by POST.
        RequestPayloadDTO payload = json("{\"n\":1}");
        payload.setRequestMethod("POST");
        return invoke(COMPOSITE, interfaceCode, payload);
    }

    /**
     * Returns the recorded paths in arrival order without bodies, and empties calls so later
     * assertions see only later requests.
     */
    private List<String> calledPaths() {
        List<String> paths = new ArrayList<>();
        calls.forEach(call -> paths.add(call.substring(0, call.indexOf(' '))));
        calls.clear();
        return paths;
    }

    @Test
    void weightAndRoundRobinPickOneInstance() {
        // WEIGHT with A at weight 2 carrying the converters and B at weight 1. The first call
        // reaches A, whose request gets "via" and whose answer gets "seen".
        composite("BIZ_COMP_W", 9_300_001L, "WEIGHT", inst(9_300_011L, "A", 1, CONVERTERS), inst(9_300_012L, "B", 2, null));
        ResponsePayloadDTO first = call("BIZ_COMP_W");
        assertThat(first.getPayload()).isEqualTo("{\"from\":\"/a/go\",\"seen\":\"A\"}");
        // calls still holds this first request, because calledPaths has not run yet; that is why
        // four paths follow below.
        assertThat(calls).containsExactly("/a/go {\"n\":1,\"via\":\"A\"}");
        call("BIZ_COMP_W");
        call("BIZ_COMP_W");
        call("BIZ_COMP_W");
        assertThat(calledPaths()).containsExactly("/a/go", "/a/go", "/b/go", "/a/go");

        // ROUND_ROBIN over A then B without converters. The third call wraps back to A, and its
        // payload is the raw answer.
        composite("BIZ_COMP_R", 9_300_002L, "ROUND_ROBIN", inst(9_300_021L, "A", 1, null), inst(9_300_022L, "B", 2, null));
        call("BIZ_COMP_R");
        call("BIZ_COMP_R");
        assertThat(call("BIZ_COMP_R").getPayload()).isEqualTo("{\"from\":\"/a/go\"}");
        assertThat(calledPaths()).containsExactly("/a/go", "/b/go", "/a/go");
    }

    /**
     * The application (ROUND_ROBIN over DOWN, then B with a request transform) is not in Redis: it comes from the
     * torraro-interface stand-in (stub-data-biz.json) and is written back.
     */
    @Test
    void failingInstanceFallsBackToTheNext() {
        // Null policy: the application and instances must be loaded and cached by the invoker.
        composite("BIZ_COMP_FB", 9_300_003L, null);
        // The rule is keyed by B's interface under this application, so B's body becomes
        // {"n":1,"by":"rule"} while DOWN's stays {"n":1}.
        transformRule("BIZ_COMP_FB", "BIZ_CB_GO", "{n: payload.n, by: 'rule'}");

        ResponsePayloadDTO response = call("BIZ_COMP_FB");

        // The 404 of the first instance does not surface; B's 200 answer is returned.
        assertThat(response.getStatus()).isEqualTo("200");
        assertThat(response.getPayload()).isEqualTo("{\"from\":\"/b/go\"}");
        assertThat(calls).containsExactly("/down/go {\"n\":1}", "/b/go {\"n\":1,\"by\":\"rule\"}");
        // The invoker wrote the loaded application and B's instance back into the hash of
        // composite id 9300003.
        assertThat(SafeRedisHelper.execute(TorraRoService.Interface.REDIS_DB, redisHelper,
                () -> redisHelper.hshKeys("hitf:config:COMPOSITE:9300003"))).contains("APP:9300003", "INST:9300032");

        // the next instance converts the request and the answer with its own templates, not the failed one's
        calls.clear();
        // DOWN carries the converters and B none. DOWN's request shows "via", while B's request
        // and answer show neither "via" nor "seen".
        composite("BIZ_COMP_FM", 9_300_008L, "ROUND_ROBIN", inst(9_300_081L, "DOWN", 1, CONVERTERS), inst(9_300_082L, "B", 2, null));
        assertThat(call("BIZ_COMP_FM").getPayload()).isEqualTo("{\"from\":\"/b/go\"}");
        assertThat(calls).containsExactly("/down/go {\"n\":1,\"via\":\"A\"}", "/b/go {\"n\":1}");
    }

    @Test
    void fanoutMergesEveryInstanceResult() throws Exception {
        // only instance A maps its request, by the transform rule of its application
        transformRule("BIZ_COMP_FO", "BIZ_CA_GO", "{to: payload.via, n: payload.n}");
        transformRule("BIZ_COMP_FO", "BIZ_CB_GO", "{n: payload.n, by: 'rule'}");
        // Only A has a request transform id, so only A's body goes through its application's rule.
        // B's rule is cached too, but B's body stays {"n":1}.
        ApplicationInstDTO a = inst(9_300_041L, "A", 1, CONVERTERS);
        a.setRequestTransformId(1L);
        composite("BIZ_COMP_FO", 9_300_004L, "FANOUT", a, inst(9_300_042L, "B", 2, null));

        ResponsePayloadDTO response = call("BIZ_COMP_FO");

        // Any order, because fanout reaches both instances. A's body shows its converter ran first
        // and the rule then mapped "via" to "to".
        assertThat(calls).containsExactlyInAnyOrder("/a/go {\"to\":\"A\",\"n\":1}", "/b/go {\"n\":1}");
        assertThat(response.getStatus()).isEqualTo("200");
        assertThat(response.getMessage()).isEqualTo("success");
        // The body is a list with one result per instance. Only A's payload carries "seen" from
        // its response converter.
        assertThat((List<Map<String, Object>>) response.getBody()).extracting(result -> result.get("payload"))
                .containsExactlyInAnyOrder("{\"from\":\"/a/go\",\"seen\":\"A\"}", "{\"from\":\"/b/go\"}");
        // the next call on this thread is no instance call
        composite("BIZ_COMP_FO", 9_300_007L, "FANOUT", a);
        call("BIZ_COMP_FO");
        calls.clear();
        invoke("BIZ_CB", "BIZ_CB_GO", json("{\"m\":2}"));
        assertThat(calls).containsExactly("/b/go {\"m\":2}");

        // One 404 among two instances gives partial_success; two 404s give fail.
        composite("BIZ_COMP_FP", 9_300_005L, "FANOUT", inst(9_300_051L, "A", 1, null), inst(9_300_052L, "DOWN", 2, null));
        assertThat(call("BIZ_COMP_FP").getMessage()).isEqualTo("partial_success");
        composite("BIZ_COMP_FF", 9_300_006L, "FANOUT", inst(9_300_061L, "DOWN", 1, null), inst(9_300_062L, "DOWN", 2, null));
        assertThat(call("BIZ_COMP_FF").getMessage()).isEqualTo("fail");
    }
}
