/*
 * Checks, against the stub services started by the base class, that the auto-configured beans work
 * end to end. A skip flag set inside a web request is gone once the request ends. The modeler
 * client returns a page of logic models and then their fields, both as JSON strings. The value-set
 * adapter reads values, meanings, definitions and views from the platform stub.
 */
package org.torraro.boot.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.torraro.boot.platform.data.permission.builder.PermissionSqlContext;
import org.torraro.boot.platform.entity.collector.model.feign.ModelEntityFeignClient;
import org.torraro.boot.platform.entity.collector.model.vo.LogicModelFieldVO;
import org.torraro.boot.platform.entity.collector.model.vo.LogicModelVO;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.dto.LovValueDTO;

class PlatformAutoConfigurationTest extends AbstractPlatformTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private ModelEntityFeignClient modelEntityFeignClient;
    @Autowired
    private LovAdapter lovAdapter;

    @Test
    void skipFlagIsClearedWhenTheRequestEnds() throws Exception {
        mockMvc.perform(get("/plt-skip")).andExpect(content().string("skipped"));
        // Checked on the test thread after the request has ended; null means the flag was cleared,
        // not merely set to false.
        assertNull(PermissionSqlContext.getSkipFlag());
    }

    @Test
    void logicModelsAndTheirFieldsComeFromTheModeler() throws Exception {
        // The body is a JSON string read as a tree, so only content[0] needs to be bound to a
        // LogicModelVO.
        JsonNode page = MAPPER.readTree(modelEntityFeignClient.logicModel(0, 10, "TABLE", "torraro-example").getBody());
        LogicModelVO model = MAPPER.treeToValue(page.path("content").get(0), LogicModelVO.class);
        assertEquals("plt_doc_ticket", model.getRefTableName());
        LogicModelFieldVO[] fields = MAPPER.readValue(modelEntityFeignClient.logicModelField(model.getId()).getBody(),
                LogicModelFieldVO[].class);
        // Index 1 relies on the stub returning the fields in a fixed order, with company_id
        // second.
        assertEquals("company_id", fields[1].getPhysicalFieldName());
    }

    @Test
    void valueSetsComeFromThePlatform() {
        List<LovValueDTO> values = lovAdapter.queryLovValue("TORRARO.DOC_STATUS", 0L, "en_US");
        // The third value has no meaning, so null appears in its place in the list.
        assertEquals(Arrays.asList("New", "Done", null), values.stream().map(LovValueDTO::getMeaning).collect(Collectors.toList()));
        assertEquals("Done", lovAdapter.queryLovMeaning("TORRARO.DOC_STATUS", 0L, "DONE", "en_US"));
        // VOID is not in the set, so queryLovMeaning falls back to the value itself.
        assertEquals("VOID", lovAdapter.queryLovMeaning("TORRARO.DOC_STATUS", 0L, "VOID", "en_US"));
        List<LovValueDTO> companies = lovAdapter.queryLovValue("TORRARO.COMPANY", 0L, Arrays.asList("2", "9"));
        // For this URL value set, the source row is carried in metadata, so companyName is read
        // from there.
        assertEquals("Torraro Inc", companies.get(0).getMetadata().get("companyName"));
        assertEquals(1, companies.size());
        assertEquals("URL", lovAdapter.queryLovInfo("TORRARO.COMPANY", 0L).getLovTypeCode());
        // For an unknown set the platform answers 404, and decode404 turns that answer into null.
        assertNull(lovAdapter.queryLovInfo("TORRARO.UNKNOWN", 0L));
        assertEquals("TORRARO.COMPANY", lovAdapter.queryLovViewInfo("TORRARO.COMPANY_VIEW", 0L).getLovCode());
    }
}
