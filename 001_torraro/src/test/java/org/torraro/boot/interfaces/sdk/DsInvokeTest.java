/*
 * Checks DS interfaces that run model operations on the H2 table DS_ITEM. Each test recreates the
 * table with rows 1 apple qty 1, 2 apricot qty 5 and 3 banana qty 9, caches a DS server, and then
 * caches a model config per interface with four fields and its request params. call sends params
 * and payload with the execution type in the DS extra attributes and parses the returned JSON
 * page. ids reads that page's content as sorted ids.
 */
package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.dto.ModelRequestParamDTO;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.platform.ds.vo.DatasourceVO;

/**
 * DS interfaces called by their codes, running their model operations on the table DS_ITEM of the
 * application's H2 database.
 */
class DsInvokeTest extends InvokeTestSupport {

    private static final String SERVER = "DS_H2";

    @BeforeEach
    void table() {
        // Dropped first so each test starts from the same three rows whatever earlier tests
        // inserted.
        jdbcTemplate.execute("DROP TABLE IF EXISTS DS_ITEM");
        jdbcTemplate.execute("CREATE TABLE DS_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(40), QTY INT, CREATED DATE)");
        jdbcTemplate.update("INSERT INTO DS_ITEM VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                1, "apple", 1, "2024-01-01", 2, "apricot", 5, "2024-02-01", 3, "banana", 9, "2024-03-01");
        // The DS server needs no protocol or URL.
        cacheServer(SERVER, "DS", null, null);
    }

    /**
     * Only id is created with the update and delete flags set. The tests show those calls match
     * rows by id rather than setting it.
     */
    private static ModelFieldDTO field(long id, String name, String type, boolean keyFlag) {
        return ModelFieldDTO.builder().fieldId(id).fieldName(name).fieldType(type).build().setUpdateFlag(keyFlag).setDeleteFlag(keyFlag);
    }

    /**
     * The category names the operation the param serves, fieldId ties it to a model field, and the
     * operator code says how it compares. No param is required.
     */
    private static ModelRequestParamDTO param(String category, String name, Long fieldId, String operator, String type) {
        return ModelRequestParamDTO.builder().paramName(name).fieldId(fieldId).operatorCode(operator).paramType(type)
                .requiredFlag(false).build().setParamCategory(category);
    }

    private void cacheModel(String interfaceCode, String exprType, String exprContent, String executionType,
                            ModelRequestParamDTO... params) {
        cacheInterface(SERVER, interfaceCode, null, null);
        DatasourceVO datasource = new DatasourceVO();
        datasource.setDatasourceCode("DS_H2_SOURCE");
        // The four fields mirror the table's columns in lower case; the params go into a mutable
        // list.
        ModelConfigDTO model = ModelConfigDTO.builder().datasourceId(1L).datasourceVO(datasource).exprType(exprType)
                .exprContent(exprContent).modelFieldList(Arrays.asList(field(1, "id", "INT", true),
                        field(2, "name", "STRING", false), field(3, "qty", "INT", false), field(4, "created", "DATE", false)))
                .modelRequestParamList(new ArrayList<>(Arrays.asList(params))).build().setExecutionType(executionType);
        InterfaceServerCacheHelper.cacheDs(TENANT, NS, SERVER, interfaceCode, model);
    }

    /**
     * The execution type goes under "dsExecType" in the DS extra attributes and must be one of
     * those listed in the model's execution types.
     */
    private JsonNode call(String interfaceCode, String execType, Map<String, String> params, String payload) throws Exception {
        RequestPayloadDTO request = new RequestPayloadDTO();
        request.setRequestParamMap(params);
        request.setPayload(payload);
        Map<ServiceCategory, Map<String, Object>> extra = new HashMap<>();
        extra.put(ServiceCategory.DS, Collections.singletonMap("dsExecType", execType));
        request.setExtraAttributes(extra);
        return objectMapper.readTree(invoke(SERVER, interfaceCode, request).getPayload());
    }

    /**
     * Sorted, so assertions do not depend on the order rows come back in.
     */
    private List<Integer> ids(JsonNode page) {
        List<Integer> ids = new ArrayList<>();
        page.get("content").forEach(row -> ids.add(row.get("id").asInt()));
        Collections.sort(ids);
        return ids;
    }

    /**
     * A single SELECT param in a mutable map.
     */
    private List<Integer> select(String param, String value) throws Exception {
        return ids(call("DS_ITEMS", "SELECT", new HashMap<>(Collections.singletonMap(param, value)), null));
    }

    @Test
    void dboModelOperations() throws Exception {
        cacheModel("DS_ITEMS", "DBO", "DS_ITEM", "SELECT,INSERT,BATCH_INSERT,UPDATE,DELETE",
                param("SELECT", "idEq", 1L, "E", null), param("SELECT", "idNe", 1L, "NE", null),
                param("SELECT", "qtyGt", 3L, "GT", null), param("SELECT", "qtyGet", 3L, "GET", null),
                param("SELECT", "qtyLt", 3L, "LT", null), param("SELECT", "qtyLet", 3L, "LET", null),
                param("SELECT", "nameC", 2L, "C", null), param("SELECT", "nameNc", 2L, "NC", null),
                param("SELECT", "idIn", 1L, "IN", null), param("SELECT", "since", 4L, "GET", "DATE"),
                param("UPDATE", "id", 1L, "E", null), param("UPDATE", "idFrom", 1L, "GET", null), param("DELETE", "id", 1L, "E", null));

        assertThat(select("idEq", "2")).containsExactly(2);
        // NE on id 2 leaves rows 1 and 3; GT 5 on qty matches only qty 9, and GET 5 also takes qty
        // 5.
        assertThat(select("idNe", "2")).containsExactly(1, 3);
        assertThat(select("qtyGt", "5")).containsExactly(3);
        assertThat(select("qtyGet", "5")).containsExactly(2, 3);
        assertThat(select("qtyLt", "5")).containsExactly(1);
        assertThat(select("qtyLet", "5")).containsExactly(1, 2);
        // C is a contains match: "ap" is in apple and apricot, and NC takes the rest, banana.
        assertThat(select("nameC", "ap")).containsExactly(1, 2);
        assertThat(select("nameNc", "ap")).containsExactly(3);
        // IN takes a comma-separated list.
        assertThat(select("idIn", "1,3")).containsExactly(1, 3);
        // With param type DATE the value is compared as a date against CREATED, giving the two
        // later rows.
        assertThat(select("since", "2024-02-01")).containsExactly(2, 3);
        // Page 1 of size 2 holds one of three rows and reports number 1, so pages count from 0
        // here.
        Map<String, String> paging = new HashMap<>();
        paging.put("page", "1");
        paging.put("size", "2");
        JsonNode page = call("DS_ITEMS", "SELECT", paging, null);
        assertThat(page.get("content")).hasSize(1);
        assertThat(page.get("totalElements").asInt()).isEqualTo(3);
        assertThat(page.get("number").asInt()).isEqualTo(1);
        assertThat(page.get("content").get(0).get("name").asText()).isNotEmpty();

        // A value with a single quote must insert intact.
        call("DS_ITEMS", "INSERT", null, "{\"id\":4,\"name\":\"O'Neil\",\"qty\":2,\"created\":\"2024-04-01\"}");
        // Batch insert takes a JSON array; the omitted CREATED is left out of these rows.
        call("DS_ITEMS", "BATCH_INSERT", null, "[{\"id\":5,\"name\":\"fig\",\"qty\":3},{\"id\":6,\"name\":\"kiwi\",\"qty\":4}]");
        // Updates row 4 by its key id.
        call("DS_ITEMS", "UPDATE", null, "{\"id\":4,\"name\":\"cherry\",\"qty\":7}");
        // a key under a name of its own is no SET column; a null is set as NULL
        call("DS_ITEMS", "UPDATE", null, "{\"idFrom\":5,\"qty\":8,\"name\":null}");
        JsonNode deleted = call("DS_ITEMS", "DELETE", null, "{\"id\":5}");

        // A delete answers with its row count in the first content row.
        assertThat(deleted.get("content").get(0).get("update_count").asInt()).isEqualTo(1);
        // Row 5 is gone, row 4 holds the update by id, and row 6 keeps the update through idFrom.
        assertThat(jdbcTemplate.queryForList("SELECT ID, NAME, QTY FROM DS_ITEM WHERE ID > 3 ORDER BY ID").toString())
                .isEqualTo("[{ID=4, NAME=cherry, QTY=7}, {ID=6, NAME=null, QTY=8}]");
    }

    @Test
    void sqlModelSelect() throws Exception {
        // ${minQty} is a placeholder param with no field or operator, while name is a contains
        // filter. qty >= 5 keeps rows 2 and 3, and only banana contains "an".
        cacheModel("DS_ITEMS_SQL", "SQL", "SELECT id, name FROM DS_ITEM WHERE qty >= ${minQty}", "SELECT",
                param("SELECT", "minQty", null, null, null), param("SELECT", "name", 2L, "C", null));
        Map<String, String> params = new HashMap<>();
        params.put("minQty", "5");
        params.put("name", "an");

        JsonNode page = call("DS_ITEMS_SQL", "SELECT", params, null);

        assertThat(ids(page)).containsExactly(3);
        assertThat(page.get("content").get(0).get("name").asText()).isEqualTo("banana");
    }

    @Test
    void missingModelConfigEndsInItsOwnError() {
        cacheInterface(SERVER, "DS_NO_MODEL", null, null);
        // The interface is cached but its DS model config is removed, so the call ends in the
        // model-config error.
        InterfaceServerCacheHelper.delDs(TENANT, NS, SERVER, "DS_NO_MODEL");

        assertThatThrownBy(() -> call("DS_NO_MODEL", "SELECT", new HashMap<>(), null))
                .hasMessageContaining("error.hitf.ds.model_config_not_exists");
    }
}
