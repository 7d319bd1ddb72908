/*
 * Tests the BIZ_OBJECT invocation end to end against the H2 table biz_order. Each test caches a
 * server, an interface and a business object config, then invokes with an execution type carried
 * in the request's extra attributes and checks both the JSON rows returned and the rows stored.
 * The config's request parameters say where each column value comes from: request, fixed value,
 * default, environment variable, expression or cascade. A condition tree filters selects. The
 * signed-in user 77 supplies the userId environment value.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import io.pelnetro.core.oauth.CustomUserDetails;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectFieldDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 * A BIZ_OBJECT interface on the H2 table BIZ_ORDER, called by its codes through InterfaceInvokerContainer.
 */
class BizObjectInvokeTest extends InvokeTestSupport {

    private static final String SERVER = "BIZ_SRV";
    private static final String ITF = "BIZ_ORDER_ITF";

    /**
     * Runs before each test to create the table and empty it, sign in user 77 of TENANT, and cache
     * the server and interface.
     */
    @BeforeEach
    void table() {
        // IF NOT EXISTS lets this setup run before every test against the same H2 database.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS biz_order (id BIGINT AUTO_INCREMENT PRIMARY KEY, "
                + "order_no VARCHAR(30), status VARCHAR(10), channel VARCHAR(10), owner_id BIGINT, amount DECIMAL(10,2), "
                + "total DECIMAL(10,2), due_date DATE, note VARCHAR(60), created_by BIGINT)");
        // Emptying the table keeps one test's rows out of another test's counts and assertions.
        jdbcTemplate.update("DELETE FROM biz_order");
        CustomUserDetails user = new CustomUserDetails(77L, "biz-user", TENANT);
        // The principal carries user id 77, which the ENV_VAR userId parameters resolve to, as the
        // OWNER_ID check below shows.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, Collections.emptyList()));
        cacheServer(SERVER, "BIZ_OBJECT", null, null);
        cacheInterface(SERVER, ITF, null, null);
    }

    @AfterEach
    void signOut() {
        // Clearing the context keeps user 77 from staying signed in for later tests on this
        // thread.
        SecurityContextHolder.clearContext();
    }

    /**
     * Builds one request parameter definition whose name copies its code. value and dataType may
     * be null where a category has no use for them.
     */
    private static BizObjectReqParamDTO param(String category, String code, String valueType, String value, String dataType) {
        BizObjectReqParamDTO param = new BizObjectReqParamDTO();
        param.setParamCategory(category);
        param.setParamCode(code);
        param.setParamName(code);
        param.setValueType(valueType);
        param.setConditionValue(value);
        param.setDataType(dataType);
        return param;
    }

    private static String leaf(String code, String operator, String valueType, String value) {
        // Builds one condition leaf, an object whose value field is JSON text, hence the double
        // escaping. leaf("status","EQUAL","FIXED_VALUE","NEW") gives a value string that unescapes
        // to
        // {"paramCode":"status","operatorCode":"EQUAL","valueType":"FIXED_VALUE","conditionValue":"NEW"}.
        return "{\"value\":\"{\\\"paramCode\\\":\\\"" + code + "\\\",\\\"operatorCode\\\":\\\"" + operator
                + "\\\",\\\"valueType\\\":\\\"" + valueType + "\\\",\\\"conditionValue\\\":\\\"" + value + "\\\"}\"}";
    }

    /**
     * Caches the config under tenant, namespace, server and interface. The second call in
     * dateExpressionsGiveDatesOrFail expects the new config to take effect. Only orderNo and note
     * are marked as response fields.
     */
    private void cacheConfig(String executionType, BizObjectReqParamDTO... params) {
        BizObjectConfigDTO config = new BizObjectConfigDTO();
        config.setBizObjectCode("biz_order");
        config.setPrimaryKeyCode("id");
        config.setExecutionType(executionType);
        config.setBizObjectReqParams(Arrays.asList(params));
        BizObjectFieldDTO orderNo = new BizObjectFieldDTO();
        orderNo.setFieldCode("orderNo");
        orderNo.setResponseFlag(true);
        BizObjectFieldDTO note = new BizObjectFieldDTO();
        note.setFieldCode("note");
        note.setResponseFlag(true);
        config.setBizObjectFields(Arrays.asList(orderNo, note));
        InterfaceServerCacheHelper.cacheBizObjectConfig(TENANT, NS, SERVER, ITF, config);
    }

    private static RequestPayloadDTO request(String execType, String payload, Map<String, String> params) {
        RequestPayloadDTO request = new RequestPayloadDTO();
        request.setPayload(payload);
        request.setRequestParamMap(params);
        Map<ServiceCategory, Map<String, Object>> extra = new EnumMap<>(ServiceCategory.class);
        extra.put(ServiceCategory.BIZ_OBJECT, Collections.singletonMap("bizObjExecType", execType));
        request.setExtraAttributes(extra);
        return request;
    }

    /**
     * Every call must answer with status 200, so the assertions that follow, such as an empty
     * delete result, hold only for successful calls.
     */
    private List<Map<String, Object>> call(String execType, String payload, Map<String, String> params) throws Exception {
        ResponsePayloadDTO response = invoke(SERVER, ITF, request(execType, payload, params));
        assertThat(response.getStatus()).isEqualTo("200");
        String json = response.getPayload();
        // The rows come back either as a JSON array or as an object holding them under content,
        // and both shapes reduce to a list of row maps.
        if (json.startsWith("{")) {
            json = objectMapper.readTree(json).get("content").toString();
        }
        return objectMapper.readValue(json, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    @Test
    void insertUpdateSelectDelete() throws Exception {
        // One config covers all four execution types, and each parameter category applies to its
        // own operation. The condition needs status NEW and either owner 77 or an empty leaf, and
        // it ends with one more empty leaf.
        cacheConfig("INSERT,UPDATE,SELECT,DELETE",
                param("INSERT", "orderNo", "REQUEST", null, "STRING"),
                param("INSERT", "status", "FIXED_VALUE", "NEW", "STRING"),
                param("INSERT", "channel", "DEFAULT", "web", "STRING"),
                param("INSERT", "ownerId", "ENV_VAR", "userId", "NUMBER"),
                param("INSERT", "amount", "REQUEST", null, "NUMBER"),
                param("INSERT", "total", "EXPRESSION", "#amount * 2 + 1", "NUMBER"),
                param("INSERT", "dueDate", "EXPRESSION", "#orderDate + 3", "DATE"),
                param("UPDATE", "id", "REQUEST", null, "NUMBER"),
                param("UPDATE", "note", "EXPRESSION", "CASCADE(bizOrder.orderNo) + '/' + #channel", "STRING"),
                param("UPDATE", "amount", "BIZ_OBJECT", "CASCADE(bizOrder.amount, #amount * 10)", "NUMBER"),
                param("DELETE", "id", "REQUEST", null, "NUMBER"),
                param("SELECT", "orderNo", "REQUEST", null, "STRING"),
                param("SELECT", "channel", "REQUEST", null, "STRING"),
                param("CONDITION", "condition", null, "{\"AND\":[" + leaf("status", "EQUAL", "FIXED_VALUE", "NEW") + ","
                        + "{\"OR\":[" + leaf("ownerId", "EQUAL", "ENV_VAR", "userId") + ",{\"value\":\"\"}]},{\"value\":\"\"}]}", null));

        // Inserts two rows. The first order number contains escaped quotes and has no channel, so
        // the DEFAULT web applies; the second sets channel app.
        List<Map<String, Object>> inserted = call("INSERT", "[{\"orderNo\":\"BIZ-\\\"1\\\"\",\"amount\":10,\"orderDate\":\"2024-01-30\"},"
                + "{\"orderNo\":\"BIZ-2\",\"channel\":\"app\",\"amount\":1.5,\"orderDate\":\"2024-02-01\"}]", null);

        assertThat(inserted).extracting(row -> row.get("orderNo")).containsExactly("BIZ-\"1\"", "BIZ-2");
        // Insert returns id and createdBy as well as the response fields orderNo and note.
        assertThat(inserted.get(0)).containsOnlyKeys("id", "orderNo", "note", "createdBy");
        Object id = inserted.get(0).get("id");
        Map<String, Object> first = jdbcTemplate.queryForMap("SELECT * FROM biz_order WHERE id = ?", id);
        assertThat(first).containsEntry("ORDER_NO", "BIZ-\"1\"").containsEntry("STATUS", "NEW").containsEntry("CHANNEL", "web").containsEntry("OWNER_ID", 77L);
        // total = amount * 2 + 1 = 10 * 2 + 1 = 21, stored as DECIMAL(10,2).
        assertThat(first.get("TOTAL").toString()).isEqualTo("21.00");
        // dueDate adds 3 days to orderDate, which crosses the month end.
        assertThat(first.get("DUE_DATE").toString()).isEqualTo("2024-02-02");
        assertThat(jdbcTemplate.queryForObject("SELECT channel FROM biz_order WHERE order_no = 'BIZ-2'", String.class)).isEqualTo("app");

        // Updates the first row by id with channel pos. note becomes the cascaded orderNo, a slash
        // and the request's channel, and the CASCADE expression with #amount * 10 turns the stored
        // amount 10 into 100.00.
        List<Map<String, Object>> updated = call("UPDATE", "{\"id\":" + id + ",\"channel\":\"pos\"}", null);
        assertThat(updated).hasSize(1);
        assertThat(updated.get(0)).containsEntry("note", "BIZ-\"1\"/pos");
        assertThat(jdbcTemplate.queryForObject("SELECT amount FROM biz_order WHERE id = ?", String.class, id)).isEqualTo("100.00");

        Map<String, String> filter = new HashMap<>();
        filter.put("channel", "app");
        filter.put("page", "0");
        List<Map<String, Object>> selected = call("SELECT", null, filter);
        // The channel filter alone picks BIZ-2.
        assertThat(selected).extracting(row -> row.get("orderNo")).containsExactly("BIZ-2");
        // Without filters only the condition tree applies, and both rows have status NEW and owner
        // 77, so both match.
        assertThat(call("SELECT", null, null)).hasSize(2);

        // Delete returns no rows, and only BIZ-2 stays in the table.
        assertThat(call("DELETE", "[{\"id\":" + id + "}]", null)).isEmpty();
        List<Object> left = new ArrayList<>(jdbcTemplate.queryForList("SELECT order_no FROM biz_order", Object.class));
        assertThat(left).containsExactly("BIZ-2");
    }

    @Test
    void dateExpressionsGiveDatesOrFail() throws Exception {
        cacheConfig("INSERT", param("INSERT", "orderNo", "REQUEST", null, "STRING"),
                param("INSERT", "dueDate", "EXPRESSION", "'2024-01-30 10:00:00' + 3", "DATE"),
                param("INSERT", "note", "EXPRESSION", "#currentDate.plusDays(-1)", "DATE"));
        call("INSERT", "{\"orderNo\":\"BIZ-3\"}", null);
        // queryForMap keeps column order, so the values read as due_date, then note.
        assertThat(jdbcTemplate.queryForMap("SELECT due_date, note FROM biz_order").values()).map(String::valueOf)
                .containsExactly("2024-02-02", LocalDate.now().minusDays(1).toString());

        // a date that cannot be read fails the call, instead of the number being joined to it as text
        cacheConfig("INSERT", param("INSERT", "note", "EXPRESSION", "#orderDate + 1", "DATE"));
        // The order date here is in a day.month.year form, which the expression cannot read.
        RequestPayloadDTO unreadable = request("INSERT", "{\"orderDate\":\"30.01.2024\"}", null);
        assertThatThrownBy(() -> invoke(SERVER, ITF, unreadable)).hasMessage("error.hitf.biz_object.expression_error");
        // The failed call added no row, so the count stays at the single row inserted above.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM biz_order", Integer.class)).isEqualTo(1);
    }
}
