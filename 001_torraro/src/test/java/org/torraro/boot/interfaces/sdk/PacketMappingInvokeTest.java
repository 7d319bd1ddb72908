/*
 * Checks that an interface set up with published transform and cast ids rewrites the request
 * before it reaches a mock third party and rewrites the answer before it is returned, for both a
 * REST and a SOAP server. configure clears the cached server config in Redis and caches a fresh
 * REST server and interface before each test; the SOAP test caches its own server on top of that.
 * traceLogIsDesensitized builds trace logs by hand and passes them with a filled context to the
 * operate service, which rewrites the log details in place.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import okhttp3.mockwebserver.MockResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDtlDTO;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.safe.SafeRedisHelper;

/**
 * The published transform rules and cast lines of an interface (stub-data-mapping.json) in a configured call and in
 * its trace log.
 */
class PacketMappingInvokeTest extends InvokeTestSupport {

    /**
     * Server and interface codes used in the Redis cache keys, the cached configuration and every
     * invoke call.
     */
    private static final String SERVER = "MAP_REST";
    private static final String ITF = "MAP_ORDER";

    /**
     * This bean may be wrapped in Spring proxies, so traceLogIsDesensitized unwraps it before
     * calling it.
     */
    @Autowired
    private InterfaceOperateService interfaceOperateServiceForFeign;

    /**
     * Set by configure and reused by traceLogIsDesensitized, so its context carries the same
     * server and interface that the invoke tests use.
     */
    private InterfaceServerDTO server;
    private InterfaceDTO anInterface;

    @BeforeEach
    void configure() {
        // rules and lines loaded by an earlier run are loaded again
        SafeRedisHelper.execute(TorraRoService.Interface.REDIS_DB, redisHelper, () -> {
            // One key for each server this class caches: the REST one, and the SOAP one that
            // soapRequestCastAndResponseTransform adds.
            redisHelper.delKey("hitf:config:0:" + NS + ":" + SERVER);
            redisHelper.delKey("hitf:config:0:" + NS + ":MAP_SOAP");
            // The callback has to return a value, and deleting keys gives none.
            return null;
        });
        // The server URL points at the mock third party, so every call of this interface can be
        // read back with takeRequest.
        server = cacheServer(SERVER, "EXTERNAL", "REST", thirdParty.url("/api").toString());
        anInterface = cacheInterface(SERVER, ITF, "/orders", "POST", itf -> {
            // Ids 1 and 3 shape the outgoing request and ids 2 and 4 the answer; the first test
            // shows what they do together on each side.
            itf.setRequestTransformId(1L);
            itf.setResponseTransformId(2L);
            itf.setRequestCastId(3L);
            itf.setResponseCastId(4L);
        });
        // The masked phones in the response and in the trace logs need this rule cached before the
        // first call.
        cachePhoneMaskRule();
    }

    @Test
    void publishedRulesMapRequestAndResponse() throws Exception {
        // The mock server answers in the order responses were queued, so the answer is queued
        // before the call that uses it.
        thirdParty.enqueue(new MockResponse().setBody("{\"data\":{\"code\":\"OK\",\"mobile\":\"13912345678\"}}")
                .setHeader("Content-Type", "application/json"));
        ResponsePayloadDTO response = invoke(SERVER, ITF, json("{\"no\":\"A1\",\"count\":2,\"status\":\"NEW\",\"mobile\":\"13812345678\"}"));

        // On the request side, no becomes orderNo, count becomes qty, status becomes state and
        // mobile becomes phone, and stateName is added from the status value; the phone is sent
        // unmasked.
        assertEquals("{\"orderNo\":\"A1\",\"qty\":2,\"state\":\"NEW\",\"phone\":\"13812345678\",\"stateName\":\"新建\"}",
                thirdParty.takeRequest().getBody().readUtf8());
        // On the response side, data.code becomes result and data.mobile becomes phone, keeping
        // the first three and last four digits: 13912345678 becomes 139****5678.
        assertEquals("{\"result\":\"OK\",\"phone\":\"139****5678\"}", response.getPayload());
    }

    @Test
    void soapRequestCastAndResponseTransform() throws Exception {
        // The namespace and prefix set here name the operation element that wraps the payload, and
        // the interface path query gives its local name, as the body assertion shows.
        cacheServer("MAP_SOAP", "EXTERNAL", "SOAP", thirdParty.url("/ws").toString(), soapServer -> {
            soapServer.setSoapNamespace("http://map.example/");
            soapServer.setSoapElementPrefix("map");
        });
        cacheInterface("MAP_SOAP", "MAP_QUERY", "query", "POST", query -> {
            query.setSoapVersion("SOAP11");
            // Only a response transform and a request cast are set, so the request is only
            // extended and the answer is only transformed.
            query.setResponseTransformId(5L);
            query.setRequestCastId(6L);
        });
        thirdParty.enqueue(new MockResponse().setHeader("Content-Type", "text/xml").setBody("<soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><queryResponse><state>DONE</state></queryResponse></soap:Body></soap:Envelope>"));
        RequestPayloadDTO payload = new RequestPayloadDTO();
        // A bare XML fragment, which the SOAP template wraps in the operation element and the
        // envelope.
        payload.setPayload("<state>NEW</state>");
        payload.setMediaType("text/xml");

        ResponsePayloadDTO response = invoke("MAP_SOAP", "MAP_QUERY", payload);

        assertThat(thirdParty.takeRequest().getBody().readUtf8())
                .contains("<map:query xmlns:map=\"http://map.example/\"><state>NEW</state><stateName>新建</stateName></map:query>");
        assertEquals("{\"state\":\"DONE\"}", response.getPayload());
        // The response transform turns the state element in the SOAP Body into JSON, and the
        // returned media type follows that change.
        assertEquals("application/json", response.getMediaType());
    }

    @Test
    void traceLogIsDesensitized() {
        ApiInvokeContext.initInterfaceOperateService("torraro-interface", environment);
        ApiInvokeContext context = new ApiInvokeContext();
        context.setTenantId(TENANT);
        context.setNamespace(NS);
        context.setServerCode(SERVER);
        context.setInterfaceCode(ITF);
        context.setInterfaceServer(server);
        context.setAnInterface(anInterface);
        ApiInvokeRecord record = new ApiInvokeRecord();
        // The platform request holds the payload as an escaped JSON string and its response holds
        // it as a nested object, so both forms get masked.
        record.setPlatformLog(traceLog("{\"payload\":\"{\\\"phone\\\":\\\"13812345678\\\"}\"}", "{\"payload\":{\"phone\":\"13912345678\"}}"));
        record.setThirdPartyLog(traceLog("{\"payload\":{\"phone\":\"13812345678\",\"state\":\"NEW\"}}", "{\"payload\":\"{}\"}"));

        // getUltimateTargetObject strips the Spring proxies, so the call runs on the target object
        // itself and the record it changes in place can be checked right after.
        InterfaceOperateService operateService = AopTestUtils.getUltimateTargetObject(interfaceOperateServiceForFeign);
        operateService.asyncSaveLogAndAlert(record, context);

        // Both forms come out with the payload as an escaped string and the phone masked:
        // 13812345678 becomes 138****5678.
        assertEquals("{\"payload\":\"{\\\"phone\\\":\\\"138****5678\\\"}\"}", record.getPlatformLog().getTraceLogDtlDTO().getReqBodyParam());
        assertEquals("{\"payload\":\"{\\\"phone\\\":\\\"139****5678\\\"}\"}", record.getPlatformLog().getTraceLogDtlDTO().getRespContent());
        assertEquals("{\"payload\":\"{\\\"phone\\\":\\\"138****5678\\\",\\\"state\\\":\\\"NEW\\\"}\"}",
                record.getThirdPartyLog().getTraceLogDtlDTO().getReqBodyParam());
        // A payload with no phone field passes through unchanged.
        assertEquals("{\"payload\":\"{}\"}", record.getThirdPartyLog().getTraceLogDtlDTO().getRespContent());

        // no desensitising among the request lines: the response logs are masked all the same
        context.setInterfaceCode("MAP_PHONE");
        context.setAnInterface(cacheInterface(SERVER, "MAP_PHONE", "/phones", "POST", itf -> {
            itf.setRequestCastId(7L);
            itf.setResponseCastId(8L);
        }));
        // The request bodies here are empty objects, so only the response contents carry a phone.
        record.setPlatformLog(traceLog("{}", "{\"payload\":{\"phone\":\"13912345678\"}}"));
        record.setThirdPartyLog(traceLog("{}", "{\"payload\":{\"phone\":\"13912345678\"}}"));
        operateService.asyncSaveLogAndAlert(record, context);
        assertEquals("{\"payload\":\"{\\\"phone\\\":\\\"139****5678\\\"}\"}", record.getPlatformLog().getTraceLogDtlDTO().getRespContent());
        assertEquals("{\"payload\":\"{\\\"phone\\\":\\\"139****5678\\\"}\"}", record.getThirdPartyLog().getTraceLogDtlDTO().getRespContent());
    }

    /**
     * Builds a log whose detail holds the given request body and response content, the two fields
     * that asyncSaveLogAndAlert rewrites in the test above.
     */
    private static TraceLogDTO traceLog(String reqBodyParam, String respContent) {
        TraceLogDtlDTO detail = new TraceLogDtlDTO();
        detail.setReqBodyParam(reqBodyParam);
        detail.setRespContent(respContent);
        TraceLogDTO log = new TraceLogDTO();
        log.setTraceLogDtlDTO(detail);
        return log;
    }
}
