/*
 * Checks what a monitored call ships besides its answer: a list of two trace logs, platform first
 * and third party second, and statistics when enabled. The logs are posted to torraro-interface or
 * sent by whichever transport is configured. Feign posts to torraro-interface, REDIS pushes to a
 * Redis list and MQ sends an event. When torraro-interface cannot be reached, Feign falls back to
 * a Redis backup queue. Failures raise an alert, and an assertion on the answer makes the call
 * retry. Logs, events and alerts arrive asynchronously, so every check polls with await. The
 * transport and statistics property beans are shared by all tests, which is why they are reset
 * after each one.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import com.fasterxml.jackson.databind.JsonNode;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.ApplicationListener;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.torraro.boot.alert.vo.InboundMessage;
import org.torraro.boot.event.service.listener.EventListener;
import org.torraro.boot.event.service.sender.config.EventSenderConfig;
import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.infra.properties.InterfaceLogTransportProperties;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.integration.sdk.properties.InvokeStatisticsProperties;
import org.torraro.stubs.services.StubController;

/**
 * A monitored call of a configured interface leaves its trace logs (platform and third party) and statistics,
 * shipped by the configured transport; the monitor settings come from the torraro-interface stand-in.
 */
class MonitorInvokeTest extends InvokeTestSupport {

    /**
     * The MQ transport sends under this code, and MonitorEvents returns it from eventCode, so the
     * events reach its list.
     */
    private static final String EVENT_CODE = "MON_TRACE_LOG";

    @Autowired
    private InterfaceLogTransportProperties transport;
    @Autowired
    private InvokeStatisticsProperties statistics;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private DiscoveryClient discoveryClient;
    @Autowired
    private MonitorEvents events;

    /**
     * These property beans live for the whole context, and JUnit fixes no order of tests. Without
     * this reset, a transport mode or the statistics switch set by one test would carry into the
     * next.
     */
    @AfterEach
    void restore() {
        transport.setTransportMode(LogTransportMode.FEIGN);
        transport.setTransportEventCode(null);
        statistics.setEnabled(false);
    }

    /**
     * The server of every call, at the third party started by the superclass.
     */
    @BeforeEach
    void monitoredServer() {
        // JUnit runs the superclass's @BeforeEach first, so thirdParty is already started when its
        // URL is taken here.
        cacheServer("MON_REST", "EXTERNAL", "REST", thirdParty.url("/api").toString());
    }

    private ResponsePayloadDTO call(String interfaceCode, MockResponse answer) {
        // Exactly one answer is queued per call. A test that expects retries queues its extra
        // answers beforehand, and the MockWebServer serves them first, in order.
        thirdParty.enqueue(answer);
        return invoke("MON_REST", interfaceCode, json("{\"qty\":2}"));
    }

    private static MockResponse ok() {
        return new MockResponse().setBody("{\"ok\":true}").setHeader("Content-Type", "application/json");
    }

    private static <T> T await(Supplier<T> found) throws InterruptedException {
        // It polls up to 100 times with 100 ms pauses, about ten seconds, and returns the first
        // non-null value; otherwise it fails the test.
        for (int i = 0; i < 100; i++) {
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing arrived");
    }

    /**
     * The body posted to the torraro-interface stand-in at the path that holds the invoke key.
     */
    private JsonNode posted(String path, String invokeKey) throws Exception {
        // The filter matches on the invoke key as well as the path, because the stub's request
        // list keeps every request it received, and several calls post to the same path.
        String body = await(() -> stubServices.getBean(StubController.class).requests().stream()
                .filter(r -> r.get("path").equals(path) && Objects.toString(r.get("body")).contains(invokeKey))
                .map(r -> (String) r.get("body")).findFirst().orElse(null));
        return objectMapper.readTree(body);
    }

    /**
     * The entry of a Redis list that holds the invoke key, taken off the list.
     */
    private JsonNode queued(String queue, String invokeKey) throws Exception {
        // The range 0 to -1 reads the whole list, and Optional covers a null result from range.
        String entry = await(() -> Optional.ofNullable(redis.opsForList().range(queue, 0, -1)).flatMap(l -> l.stream()
                .filter(e -> e.contains(invokeKey)).findFirst()).orElse(null));
        // A count of 1 removes only the first occurrence of this entry, so the queue holds no
        // trace of this call afterwards.
        redis.opsForList().remove(queue, 1, entry);
        return objectMapper.readTree(entry);
    }

    @Test
    void monitoredCallShipsTraceLogsAndStatistics() throws Exception {
        cacheInterface("MON_REST", "MON_ORDER", "/orders", "POST");
        // the monitor setting comes from the torraro-interface stand-in
        InterfaceServerCacheHelper.delMonitor(TENANT, NS, "MON_REST", "MON_ORDER");
        // Statistics are switched on only for this test; restore turns them off again.
        statistics.setEnabled(true);

        ResponsePayloadDTO response = call("MON_ORDER", ok());

        assertThat(response.getPayload()).isEqualTo("{\"ok\":true}");
        JsonNode logs = posted("/v1/0/trace-logs", response.getInvokeKey());
        // There are two entries: index 0 is the platform log and index 1 is the log of the call to
        // the third party.
        assertThat(logs).hasSize(2);
        JsonNode platform = logs.get(0);
        JsonNode thirdParty = logs.get(1);
        assertThat(platform.get("traceKey").asText()).isEqualTo(response.getTraceKey());
        assertThat(platform.get("responseStatus").asText()).isEqualTo("success");
        assertThat(platform.get("responseCode").asText()).isEqualTo("200");
        assertThat(platform.get("responseTime").asLong()).isNotNegative();
        assertThat(platform.at("/traceLogDtlDTO/reqBodyParam").asText()).contains("qty");
        assertThat(platform.at("/traceLogDtlDTO/respContent").asText()).contains("ok");
        assertThat(thirdParty.get("invokeKey").asText()).isEqualTo(response.getInvokeKey());
        assertThat(thirdParty.get("parentTraceKey").asText()).isEqualTo(response.getTraceKey());
        assertThat(thirdParty.get("requestUrl").asText()).endsWith("/api/orders");
        assertThat(thirdParty.get("responseStatus").asText()).isEqualTo("success");
        // The invoke key appears among the third-party log's request headers, which links that
        // outgoing request to this call.
        assertThat(thirdParty.at("/traceLogDtlDTO/reqHeaderParam").asText()).contains(response.getInvokeKey());
        assertThat(posted("/v1/0/invoke-statistics", response.getInvokeKey())).hasSize(2);
    }

    @Test
    void traceLogsGoByTheConfiguredTransport() throws Exception {
        cacheInterface("MON_REST", "MON_ORDER", "/orders", "POST");

        transport.setTransportMode(LogTransportMode.REDIS);
        String invokeKey = call("MON_ORDER", ok()).getInvokeKey();
        // In REDIS mode, both logs of one call arrive as a single list entry in hitf-traceLog.
        assertThat(queued("hitf-traceLog", invokeKey)).hasSize(2);

        transport.setTransportMode(LogTransportMode.MQ);
        transport.setTransportEventCode(EVENT_CODE);
        String mqInvokeKey = call("MON_ORDER", ok()).getInvokeKey();
        // In MQ mode, the logs arrive as an event through MonitorEvents, whose data is the list of
        // two logs and which carries the tenant.
        EventSenderConfig event = await(() -> events.logs.stream().filter(e -> e.getData().toString().contains(mqInvokeKey))
                .findFirst().orElse(null));
        assertThat(event.getTenantId()).isEqualTo(TENANT);
        assertThat((List<?>) event.getData()).hasSize(2);

        // torraro-interface down: the logs go to the Redis backup queue
        transport.setTransportMode(LogTransportMode.FEIGN);
        // The port is redirected before the call, so the Feign transport fails. The finally block
        // restores the URI even when the assertion fails, because the discovery instance is shared
        // with the other tests.
        InterfaceServiceDown down = new InterfaceServiceDown();
        try {
            String downInvokeKey = call("MON_ORDER", ok()).getInvokeKey();
            // Because torraro-interface could not be reached, the pair of logs lands in the Redis
            // backup queue instead.
            assertThat(queued("hitf:trace:log:feign_timeout", downInvokeKey)).hasSize(2);
        } finally {
            down.restore();
        }

        // log shipping that fails (no event code) leaves the call's own answer
        transport.setTransportMode(LogTransportMode.MQ);
        // With MQ mode and no event code, shipping the logs fails, but the caller still gets the
        // third party's answer.
        transport.setTransportEventCode(null);
        assertThat(call("MON_ORDER", ok()).getPayload()).isEqualTo("{\"ok\":true}");
    }

    @Test
    void failedCallRaisesTheAlertOfItsMonitor() throws Exception {
        cacheInterface("MON_REST", "MON_ORDER", "/orders", "POST");

        // DISCONNECT_AT_START closes the connection before any answer, so the invoke throws.
        assertThatThrownBy(() -> call("MON_ORDER", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)))
                .hasMessageContaining("error.invoke_target_api_exception");

        // The alert is matched by the interfaceCode in its first data-set row, because alerts from
        // other calls may be in the list too.
        InboundMessage alert = await(() -> events.alerts.stream().filter(a -> "MON_ORDER".equals(a.getDataSet().get(0).get("interfaceCode")))
                .findFirst().orElse(null));
        assertThat(alert.getAlertCode()).isEqualTo("MON_ALERT");
        assertThat((String) alert.getDataSet().get(0).get("errorStack")).isNotBlank();
    }

    @Test
    void assertionOnTheAnswerRetriesTheCall() throws Exception {
        // With STATUS 503 as the assertion, each 503 answer triggers a retry. With two retries and
        // no pause, the two 503s below and then the ok answer make three requests in all.
        cacheInterface("MON_REST", "MON_RETRY", "/orders", "POST", itf -> {
            itf.setAssertJson("[{\"subject\":\"STATUS\",\"value\":\"503\"}]");
            itf.setRetryTimes(2L);
            itf.setRetryInterval(0L);
        });
        // These are queued before the ok answer that call enqueues, so the third party answers
        // 503, then 503, then ok.
        thirdParty.enqueue(new MockResponse().setResponseCode(503));
        thirdParty.enqueue(new MockResponse().setResponseCode(503));

        ResponsePayloadDTO response = call("MON_RETRY", ok());

        assertThat(response.getPayload()).isEqualTo("{\"ok\":true}");
        assertThat(thirdParty.getRequestCount()).isEqualTo(3);
        // the third-party log holds the answer that ended the retries
        assertThat(posted("/v1/0/trace-logs", response.getInvokeKey()).get(1).at("/traceLogDtlDTO/respContent").asText())
                .contains("ok");
    }

    @Test
    void detailsFlagDecidesWhatIsKept() throws Exception {
        // The two interfaces differ only in their codes; what is logged for each comes from the
        // monitor settings fetched for it.
        cacheInterface("MON_REST", "MON_SUMMARY", "/orders", "POST");
        cacheInterface("MON_REST", "MON_NONE", "/orders", "POST");

        JsonNode logs = posted("/v1/0/trace-logs", call("MON_SUMMARY", ok()).getInvokeKey());
        assertThat(logs.get(0).get("responseStatus").asText()).isEqualTo("success");
        // For MON_SUMMARY, the logs keep the status but no request or response content.
        assertThat(logs.get(0).at("/traceLogDtlDTO/reqBodyParam").isNull()).isTrue();
        assertThat(logs.get(1).at("/traceLogDtlDTO/respContent").isNull()).isTrue();

        ResponsePayloadDTO unlogged = call("MON_NONE", ok());
        assertThat(unlogged.getPayload()).isEqualTo("{\"ok\":true}");
        // For MON_NONE, no invoke key is returned, so there is nothing to look up.
        assertThat(unlogged.getInvokeKey()).isNull();
    }

    /**
     * Points torraro-interface at a port where nothing listens, until restored.
     */
    private class InterfaceServiceDown {
        /**
         * The first instance registered as torraro-interface is cast to DefaultServiceInstance so
         * its URI can be changed. Field initializers run before the constructor body, so the
         * original URI is saved before it is replaced.
         */
        private final DefaultServiceInstance instance = (DefaultServiceInstance) discoveryClient.getInstances("torraro-interface").get(0);
        private final URI uri = instance.getUri();

        InterfaceServiceDown() throws Exception {
            // Port 0 gets a free port, and the socket is closed at the end of the try, so nothing
            // listens on that port afterwards.
            try (ServerSocket socket = new ServerSocket(0)) {
                instance.setUri(URI.create("http://127.0.0.1:" + socket.getLocalPort()));
            }
        }

        void restore() {
            // This puts back the URI saved before the change, so torraro-interface is reached
            // again.
            instance.setUri(uri);
        }
    }

    /**
     * A bean of the application (the part's component scan finds it): it keeps the trace logs sent as events and the
     * alerts raised.
     */
    @Component
    static class MonitorEvents implements EventListener, ApplicationListener<PayloadApplicationEvent<InboundMessage>> {
        /**
         * These are CopyOnWriteArrayLists because events are added on other threads while the test
         * thread iterates the lists inside await.
         */
        final List<EventSenderConfig> logs = new CopyOnWriteArrayList<>();
        final List<InboundMessage> alerts = new CopyOnWriteArrayList<>();

        @Override
        public String eventCode() {
            // Matching EVENT_CODE makes the trace logs sent by the MQ transport arrive at onEvent.
            return EVENT_CODE;
        }

        @Override
        public void onEvent(EventSenderConfig event) {
            logs.add(event);
        }

        @Override
        public void onApplicationEvent(PayloadApplicationEvent<InboundMessage> event) {
            // Alerts are published as Spring application events whose payload is the
            // InboundMessage that is kept here.
            alerts.add(event.getPayload());
        }
    }
}
