/*
 * Runs the module end to end inside a Spring Boot test application. A separate
 * StubServicesApplication is started on a free port and registered as both the platform and the
 * modeler service. Redis is seeded from customize-redis.json before all tests and those entries
 * are removed after them. Each test signs in as user 1 of tenant 3001 in English, then drives
 * MockMvc requests through CuszController, which copies the thread-bound contexts into SEEN for
 * assertions, or calls the client, import, export and lookup helpers directly.
 */
package org.torraro.boot.customize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import feign.RequestTemplate;
import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.swagger.annotation.Permission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.export.ExportContext;
import org.torraro.boot.customize.export.ExportContextHelper;
import org.torraro.boot.customize.imported.CustomizeImportFeignRequestInterceptor;
import org.torraro.boot.customize.imported.CustomizeImportTaskDecorator;
import org.torraro.boot.customize.imported.ImportTemplateProcessor;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;
import org.torraro.boot.customize.interceptor.LovSearchContext;
import org.torraro.boot.customize.interceptor.SearchBarContext;
import org.torraro.boot.customize.interceptor.UnitConfigContext;
import org.torraro.boot.customize.modeler.CustomizeModelAdapter;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.service.ValidContext;
import org.torraro.boot.customize.util.CustomizeFieldNameHelper;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.boot.customize.util.CuszParamTransferMode;
import org.torraro.boot.imported.app.service.TemplatePostProcessor;
import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;
import org.torraro.boot.imported.domain.entity.TemplateColumn;
import org.torraro.boot.imported.domain.entity.TemplatePage;
import org.torraro.boot.imported.infra.execute.DataImportProcessor;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.torraro.stubs.services.StubController;
import org.torraro.stubs.services.StubServicesApplication;

/**
 * The part's jobs in an application with its auto-configuration, Redis (customize-redis.json, removed afterwards)
 * and the stub services.
 */
@SpringBootTest(classes = CustomizeJobsTest.Application.class)
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CustomizeJobsTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Static because the controller is a separate bean with no reference to the test instance; the
     * handler fills it and the test reads it after MockMvc returns, and signOut clears it.
     */
    private static final Map<String, Object> SEEN = new HashMap<>();
    /**
     * Static so that the property-registration method, which runs before any test instance exists,
     * can start the application once and reuse it.
     */
    private static ConfigurableApplicationContext stubServices;

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private CustomizeClient customizeClient;
    @Autowired
    private CustomizeModelAdapter modelAdapter;
    @Autowired
    private List<TemplatePostProcessor> templatePostProcessors;
    @Autowired
    private DataImportProcessor dataImportProcessor;
    @Autowired
    private CustomizeImportTaskDecorator importTaskDecorator;
    @Autowired
    private CustomizeImportFeignRequestInterceptor importFeignInterceptor;

    @DynamicPropertySource
    static void stubServices(DynamicPropertyRegistry registry) {
        // Only the first call starts the application; any later call reuses it and its port.
        if (stubServices == null) {
            // Port 0 lets the server choose a free port, which is read back below from
            // local.server.port.
            stubServices = new SpringApplicationBuilder(StubServicesApplication.class).properties("server.port=0").run();
        }
        String uri = "http://127.0.0.1:" + stubServices.getEnvironment().getProperty("local.server.port");
        // Both service names point at the same running application, so Feign calls to either
        // service are answered by it through simple discovery.
        registry.add("spring.cloud.discovery.client.simple.instances.torraro-platform[0].uri", () -> uri);
        registry.add("spring.cloud.discovery.client.simple.instances.torraro-modeler[0].uri", () -> uri);
    }

    /**
     * The PER_CLASS lifecycle lets these hooks be instance methods that use the autowired Redis
     * helper.
     */
    @BeforeAll
    void seedRedis() throws Exception {
        redisData(true);
    }

    @AfterAll
    void removeRedisData() throws Exception {
        redisData(false);
    }

    /**
     * Writes or removes the hash fields and strings of customize-redis.json ({db: {key: {field: value} or [...]}}).
     */
    private void redisData(boolean write) throws Exception {
        // Top-level keys of the resource are Redis database numbers, each mapping Redis keys to
        // their content.
        JsonNode data = MAPPER.readTree(getClass().getResourceAsStream("/customize-redis.json"));
        // Each database's keys are handled inside SafeRedisHelper.execute with the number parsed
        // from the JSON key, e.g. "1" selects database 1.
        data.fields().forEachRemaining(db -> SafeRedisHelper.execute(Integer.parseInt(db.getKey()), redisHelper,
                () -> db.getValue().fields().forEachRemaining(key -> {
                    // An array is written whole, as its JSON text, under a string key, and removal
                    // deletes that key.
                    if (key.getValue().isArray()) {
                        if (write) {
                            redisHelper.strSet(key.getKey(), key.getValue().toString());
                        } else {
                            redisHelper.delKey(key.getKey());
                        }
                        return;
                    }
                    key.getValue().fields().forEachRemaining(field -> {
                        if (write) {
                            JsonNode value = field.getValue();
                            // Text values are stored without JSON quotes, while other values are
                            // stored as JSON text; e.g. field a with "x" stores x, and field b
                            // with {"c":1} stores {"c":1}.
                            redisHelper.hshPut(key.getKey(), field.getKey(), value.isTextual() ? value.asText() : value.toString());
                        } else {
                            // Removal deletes only the fields the resource names, so any other
                            // fields of the same hash stay in place.
                            redisHelper.hshDelete(key.getKey(), field.getKey());
                        }
                    });
                })));
    }

    @BeforeEach
    void signIn() {
        // Tenant 3001 is the tenant whose configuration the seeded data and the assertions use;
        // the English language drives the display names the tests expect.
        CustomUserDetails user = new CustomUserDetails(1L, "cusz", 3001L);
        user.setLanguage("en_US");
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, null));
    }

    @AfterEach
    void signOut() {
        // Every thread-bound holder is cleared after each test so one test's request, security or
        // customize contexts cannot leak into the next one run on the same thread.
        SecurityContextHolder.clearContext();
        RequestContextHolder.resetRequestAttributes();
        CustomizeHelper.clearAll();
        SEEN.clear();
    }

    /**
     * Parameters come as name-value pairs taken two at a time; e.g. ("customizeUnitCode",
     * "CUSZ.GRID", "customizeTenantId", "3001") adds both parameters.
     */
    private static void bindRequest(String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    /**
     * Returns the config context built for the given unit, or null when the SQL context has none
     * for it.
     */
    private static UnitConfigContext unit(CustomizeSQLInterceptorContext context, String unitCode) {
        return context.getConfigContexts().stream().filter(unit -> unit.getUnitCode().equals(unitCode)).findFirst().orElse(null);
    }

    /**
     * Renders each field of the table as its alias and where option, e.g. "name LIKE", in the
     * unit's list order.
     */
    private static List<String> aliases(UnitConfigContext unit, String table) {
        return unit.getFieldMap().get(table).stream().map(field -> field.getFieldAlias() + " " + field.getWhereOption())
                .collect(Collectors.toList());
    }

    @Test
    void requestGetsItsContextsAndLosesThemAfterwards() throws Exception {
        // One request carries a LOV view header, two units, search-bar comparisons, a range, an
        // order field and a LOV LIKE parameter, so every kind of context is built at once.
        mockMvc.perform(get("/cusz/context").header("s-lov-view-code", "TORRARO.COMPANY_VIEW")
                .param("customizeUnitCode", "CUSZ.GRID,CUSZ.BAR").param("customizeFilterComparison", "name:LIKE,amount:~")
                .param("name", "ab").param("amount_range", "10,20").param("customizeOrderField", "status:DESC")
                .param("companyName_LIKE", "Tor")).andExpect(status().isOk());
        CustomizeSQLInterceptorContext sql = (CustomizeSQLInterceptorContext) SEEN.get("sql");
        UnitConfigContext grid = unit(sql, "CUSZ.GRID");
        assertEquals(Arrays.asList("cusz.order.select", "cusz.order.count"), grid.getSqlIds());
        assertEquals(2, grid.getFieldMap().get("cusz_order").size());
        assertEquals(Collections.singleton("cusz_order_ext"), grid.getSlaveTables());
        // The range comparison ~ turns amount_range=10,20 into amount_before=10 checked with >=
        // and amount_after=20 checked with <=, listed after the LIKE condition on name.
        assertEquals(Arrays.asList("name LIKE", "amount_after <=", "amount_before >="), aliases(unit(sql, "CUSZ.BAR"), "cusz_order"));
        SearchBarContext bar = (SearchBarContext) SEEN.get("bar");
        assertEquals("ab", bar.getFieldValueMap().get("name"));
        assertEquals("10", bar.getFieldValueMap().get("amount_before"));
        assertEquals("20", bar.getFieldValueMap().get("amount_after"));
        assertEquals("DESC", bar.getOrderFieldMap().get("status").getSortedOrder());
        LovSearchContext lov = (LovSearchContext) SEEN.get("lov");
        // The parameter companyName_LIKE is split into the field code companyName and its search
        // text Tor.
        assertEquals("companyName", lov.getFieldCode());
        assertEquals(Collections.singletonList("Tor"), lov.getSearchText());
        // MockMvc handles the request on this thread, so these nulls show that each context was
        // removed once the request finished.
        assertNull(CustomizeHelper.getInterceptorContext());
        assertNull(CustomizeHelper.getSearchBarContext());
        assertNull(CustomizeHelper.getLovSearchContext());

        // no search-bar field matches: the unit takes part without its fields, and no search-bar context is left
        mockMvc.perform(get("/cusz/context").param("customizeUnitCode", "CUSZ.BAR")
                .param("customizeFilterComparison", "code:LIKE").param("code", "x")).andExpect(status().isOk());
        assertTrue(unit((CustomizeSQLInterceptorContext) SEEN.get("sql"), "CUSZ.BAR").getFieldMap().isEmpty());
        assertNull(SEEN.get("bar"));

        // a JSON body: each search-bar unit reads it, and so does the handler
        mockMvc.perform(post("/cusz/context").param("customizeUnitCode", "CUSZ.BAR,CUSZ.BAR2").contentType(MediaType.APPLICATION_JSON)
                .content("{\"customizeFilterComparison\":\"name:LIKE\",\"name\":\"ab\"}")).andExpect(status().isOk());
        for (String unitCode : new String[] {"CUSZ.BAR", "CUSZ.BAR2"}) {
            assertEquals(Collections.singletonList("name LIKE"), aliases(unit((CustomizeSQLInterceptorContext) SEEN.get("sql"), unitCode), "cusz_order"));
        }
        assertEquals("ab", ((Map<?, ?>) SEEN.get("body")).get("name"));
    }

    @Test
    void clientReadsTheUnitsAndRestoresTheCallersContext() {
        CustomUserDetails user = new CustomUserDetails(2L, "other", 3999L);
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, null));
        bindRequest("customizeUnitCode", "CUSZ.GRID", "customizeTenantId", "3001");
        // the request may name only a tenant of the user's own
        assertEquals(3999L, customizeClient.getTenantId());
        // Adding 3001 to the user's tenant list makes the requested tenant acceptable, so it now
        // replaces the user's own 3999.
        ReflectionTestUtils.setField(user, "tenantIds", Arrays.asList(3999L, 3001L));
        assertEquals(3001L, customizeClient.getTenantId());
        assertEquals(Collections.singleton("CUSZ.GRID"), customizeClient.getUnitCode());
        // With a single unit code on the bound request, the client's configuration is that unit's.
        assertEquals("CUSZ.GRID", customizeClient.getCustomizeConfig().getUnitCode());
        assertEquals(3, customizeClient.getCustomizeConfig().getFields().size());
        assertEquals(2, customizeClient.getConfigFields("CUSZ.GRID", 3001L).size());
        assertEquals("attr1", customizeClient.getConfigExtendFields("CUSZ.GRID", 3001L).get(0).fieldCode());
        assertEquals(3, customizeClient.getUnitFields("CUSZ.GRID").size());

        CustomizeSQLInterceptorContext callers = new CustomizeSQLInterceptorContext();
        CustomizeHelper.setCustomizeSQLInterceptorContext(callers);
        // executeWithCustomize builds a context for the named unit only while the supplier runs,
        // then puts back the caller's context, which assertSame checks by identity.
        CustomizeSQLInterceptorContext inside = CustomizeHelper.executeWithCustomize(CustomizeHelper::getInterceptorContext, "CUSZ.GRID");
        assertEquals("cusz_order", unit(inside, "CUSZ.GRID").getMasterTable());
        assertSame(callers, CustomizeHelper.getInterceptorContext());
    }

    @Test
    void requiredFieldsAreCheckedByTheirRules() {
        Doc form = new Doc();
        form.setStatus("NEW");
        Doc head = new Doc();
        head.setHeadStatus("NEW");
        Map<String, Object> units = new HashMap<>();
        units.put("CUSZ.FORM", form);
        units.put("CUSZ.HEAD", head);
        // Both units are checked in one call, and every missing required field across them is
        // reported in a single error.
        CommonException missing = assertThrows(CommonException.class, () -> customizeClient.validCustomizeField(units));
        assertEquals("error.cusz.field.not_null", missing.getCode());
        // The first error parameter joins the display names with commas; comparing sets makes the
        // check independent of their order.
        assertEquals(new HashSet<>(Arrays.asList("Name", "Remark", "Code", "Amount")),
                new HashSet<>(Arrays.asList(((String) missing.getParameters()[0]).split(","))));

        form.setName("n");
        form.setRemark("r");
        form.setCode("c");
        form.setAmount("1");
        // With all four fields filled, the same call passes without throwing.
        customizeClient.validCustomizeField(units);

        // an empty tenant configuration: the caller's own check of the unit's fields decides
        ValidContext refuse = new ValidContext();
        // A check that always refuses makes the code field fail, so the call throws even though
        // the tenant configuration adds no rules.
        refuse.setValidFunction((field, context) -> false);
        assertThrows(CommonException.class, () -> customizeClient.validCustomizeField(
                Collections.singletonMap("CUSZ.NILL", form), Collections.singletonMap("code", refuse)));

        bindRequest();
        Map<String, Object> params = Collections.singletonMap("CUSZ.FORM", form);
        // Visibility is decided per unit and field against the given objects: on the form code is
        // visible and hiddenNote is not, on the grid status is visible and remark is not.
        assertTrue(customizeClient.isVisibleField("CUSZ.FORM", "code", params));
        assertFalse(customizeClient.isVisibleField("CUSZ.FORM", "hiddenNote", params));
        assertTrue(customizeClient.isVisibleField("CUSZ.GRID", "status", params));
        assertFalse(customizeClient.isVisibleField("CUSZ.GRID", "remark", params));
    }

    @Test
    void permissionResultsGetValueSetMeanings() throws Exception {
        // The result of a @Permission endpoint is translated on the way out: value-set codes gain
        // Meaning properties written through Doc's _innerMap, covering the flex field attr1 and
        // the lookup field companyId, whose own value stays 2.
        mockMvc.perform(get("/cusz/docs").param("customizeUnitCode", "CUSZ.GRID"))
                .andExpect(jsonPath("$[0].statusMeaning").value("New"))
                .andExpect(jsonPath("$[0].companyId").value("2"))
                .andExpect(jsonPath("$[0].companyIdMeaning").value("Torraro Inc"))
                .andExpect(jsonPath("$[0].attr1Meaning").value("Done"))
                .andExpect(jsonPath("$[1].statusMeaning").value("Done"));
    }

    @Test
    void transferSendsTheSearchBarParametersOnceEach() throws Exception {
        mockMvc.perform(post("/cusz/transfer").param("customizeUnitCode", "CUSZ.BAR")
                .param("customizeFilterComparison", "name:LIKE").param("name", "ab")
                .contentType(MediaType.APPLICATION_JSON).content("{\"code\":\"c1\"}")).andExpect(status().isOk());
        // The called application records each request it receives; the last one is the echo call
        // made inside transfer.
        List<Map<String, Object>> requests = stubServices.getBean(StubController.class).requests();
        Map<String, Object> echo = requests.get(requests.size() - 1);
        assertEquals("/v1/cusz/echo", echo.get("path"));
        Map<String, String> query = new TreeMap<>();
        for (String pair : ((String) echo.get("query")).split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            // assertNull on put fails as soon as a parameter name repeats, which is how the test
            // proves each one is sent only once.
            assertNull(query.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], "UTF-8")), pair);
        }
        // The TreeMap sorts the names, so the expected string lists the search-bar parameters that
        // were carried over alongside the client's own q=1.
        assertEquals("{customizeFilterComparison=name:LIKE, customizeUnitCode=CUSZ.BAR, name=ab, q=1}", query.toString());
        // The incoming JSON body reaches the echo call too, even though EchoClient.echo declares
        // no body parameter.
        assertEquals("c1", MAPPER.readTree((String) echo.get("body")).get("code").asText());
    }

    @Test
    void importTemplatesFollowTheUnitsCustomisation() throws Exception {
        TemplatePage page = new TemplatePage();
        page.setUnitCode("CUSZ.GRID");
        page.setTemplateColumnList(new ArrayList<>());
        // Three enabled columns in the order status, companyId, remark, each with its list
        // position as its index.
        for (String code : Arrays.asList("status", "companyId", "remark")) {
            TemplateColumn column = new TemplateColumn();
            column.setColumnCode(code);
            column.setEnabledFlag(1);
            column.setColumnIndex(page.getTemplateColumnList().size());
            page.getTemplateColumnList().add(column);
        }
        Template template = new Template();
        template.setTemplateCode("CUSZ.TPL");
        template.setTemplatePageList(Collections.singletonList(page));
        ImportContext importContext = new ImportContext();
        importContext.setUserDetails(new CustomUserDetails(1L, "cusz", 3001L));
        importContext.getUserDetails().setLanguage("en_US");
        // Every post-processor runs, including the application's own CUSZ.TPL processor, which
        // appends a column.
        templatePostProcessors.forEach(processor -> processor.postProcess(template, importContext));

        List<TemplateColumn> columns = page.getTemplateColumnList();
        // After processing the grid's customisation has reordered the columns, dropped remark and
        // added the tenant field attr1, and the application's column comes last.
        assertEquals("companyId status attr1 CUSZ.TPL", columns.stream().map(TemplateColumn::getColumnCode)
                .collect(Collectors.joining(" ")));
        // Column names follow the configuration in the import context's language, en_US.
        assertEquals("Order status", columns.get(1).getColumnName());
        assertEquals(0, columns.get(2).getNullableFlag());
        assertEquals("TORRARO.DOC_STATUS", columns.get(2).getValidateSet());
        // The added column is renumbered to its new position, 2.
        assertEquals(2, columns.get(2).getColumnIndex());

        // preProcessor sets up the unit context on this thread for the import, and postProcessor
        // removes it.
        dataImportProcessor.preProcessor(template, importContext);
        assertEquals("cusz_order", unit(CustomizeHelper.getInterceptorContext(), "CUSZ.GRID").getMasterTable());
        dataImportProcessor.postProcessor(template, importContext);
        assertNull(CustomizeHelper.getInterceptorContext());

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-request-id", "r1");
        request.addHeader("s-trace-id", "t1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        RequestTemplate feignCall = new RequestTemplate();
        feignCall.header("x-request-id", "own");
        // The decorated task runs on a new thread, yet the interceptor still sees the headers of
        // the request bound here: the trace id is copied over, while the request id the Feign call
        // already has is kept.
        Thread importThread = new Thread(importTaskDecorator.decorate(() -> importFeignInterceptor.apply(feignCall)));
        importThread.start();
        importThread.join();
        assertEquals(Collections.singletonList("own"), new ArrayList<>(feignCall.headers().get("x-request-id")));
        assertEquals(Collections.singletonList("t1"), new ArrayList<>(feignCall.headers().get("s-trace-id")));
    }

    @Test
    void exportContextIsSetUpAndCleared() {
        bindRequest();
        // Sets up export for the grid unit, with CUSZ.BAR as its search bar and Doc as the row
        // type.
        ExportContextHelper.initExportContext("CUSZ.GRID", "CUSZ.BAR", Doc.class);
        ExportContext export = ExportContextHelper.getExportContext();
        // allFields, extendFields and unitFields are separate views of the fields, checked one by
        // one against the seeded configuration.
        assertEquals(new HashSet<>(Arrays.asList("status", "attr1")), export.getAllFields().keySet());
        assertEquals(new HashSet<>(Arrays.asList("status", "companyId", "attr1")), export.getExtendFields().keySet());
        assertEquals(new HashSet<>(Arrays.asList("status", "companyId", "remark")), export.getUnitFields().keySet());
        assertEquals(Collections.singleton("CUSZ.BAR"), export.getSearchBarCodes());
        assertTrue(ExportContextHelper.isCustomizeExport());
        assertTrue(ExportContextHelper.isContainsUnitFields());
        // Export also installs an interceptor context holding one config per unit code, two here.
        assertEquals(2, CustomizeHelper.getInterceptorContext().getConfigContexts().size());
        // Clearing removes the export context from the thread, as the next line checks.
        ExportContextHelper.clearExportContext();
        assertNull(ExportContextHelper.getExportContext());
    }

    @Test
    void fieldNamesTablesAndModelsAreLookedUp() {
        // Codes come as one quoted, comma-separated string and are looked up in tenant 3001's unit
        // configuration. Returned keys keep their quotes, and an unknown code maps to its own
        // text, e.g. 'zz' to 'zz'.
        Map<String, String> names = CustomizeFieldNameHelper.translateConfigFieldNameByUnitCode(3001L, "CUSZ.GRID",
                "'status','remark','zz'");
        assertEquals("{'remark'='Remark', 'status'='Order status', 'zz'='zz'}", new TreeMap<>(names).toString());

        // The seeded data marks NAME of CUSZ_ORDER as a multi-language column, and not remark of
        // cusz_order.
        assertTrue(CustomizeHelper.isMultiLanguageColumn(redisHelper, "CUSZ_ORDER", "NAME"));
        assertFalse(CustomizeHelper.isMultiLanguageColumn(redisHelper, "cusz_order", "remark"));

        // Both models come back from the adapter for tenant 3001 with their own table, and field
        // names are translated to English.
        ModelMetaData cached = modelAdapter.getModel("93001", 3001L);
        assertEquals("cusz_order", cached.getModelTable());
        assertEquals("CUSZ_COMB", cached.getCombineCode());
        assertEquals(Collections.singleton("order_num"), cached.getFieldMap().keySet());
        assertEquals("Order No.", cached.getFieldMap().get("order_num").getFieldName());
        ModelMetaData remote = modelAdapter.getModel("93002", 3001L);
        assertEquals("cusz_item", remote.getModelTable());
        assertEquals(1, remote.getFieldMap().get("item_name").getFieldMultiLang());
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableFeignClients(clients = EchoClient.class)
    @Import(CuszController.class)
    static class Application {

        /**
         * The application's own processing of template CUSZ.TPL: it adds a column.
         */
        @Bean
        public ImportTemplateProcessor markingTemplateProcessor() {
            // The processor is tied to one template by its code.
            return new ImportTemplateProcessor() {
                @Override
                public String templateCode() {
                    return "CUSZ.TPL";
                }

                @Override
                public void processTemplate(Template template, ImportContext importContext) {
                    TemplateColumn column = new TemplateColumn();
                    column.setColumnCode("CUSZ.TPL");
                    // It adds to the first page only; the expected column order in the test shows
                    // it ends up after the customised columns.
                    template.getTemplatePageList().get(0).getTemplateColumnList().add(column);
                }
            };
        }
    }

    /**
     * contextId keeps this client's bean apart from any other Feign client for the same service
     * name.
     */
    @FeignClient(name = "torraro-platform", contextId = "cuszEchoClient")
    interface EchoClient {

        /**
         * Posts JSON while declaring only a query parameter, so any body the call carries comes
         * from the parameter transfer.
         */
        @PostMapping(value = "/v1/cusz/echo", consumes = MediaType.APPLICATION_JSON_VALUE)
        String echo(@RequestParam("q") String q);
    }

    @RestController
    static class CuszController {

        @Autowired
        private EchoClient echoClient;

        @RequestMapping("/cusz/context")
        public String context(@RequestBody(required = false) Map<String, Object> body) {
            // Copies what the thread holds while the request is handled, before the contexts are
            // removed at the end of the request.
            SEEN.put("body", body);
            SEEN.put("sql", CustomizeHelper.getInterceptorContext());
            SEEN.put("bar", CustomizeHelper.getSearchBarContext());
            SEEN.put("lov", CustomizeHelper.getLovSearchContext());
            return "seen";
        }

        @Permission
        @GetMapping("/cusz/docs")
        public List<Doc> docs() {
            // The first document has company 2 and flex attr1 DONE; the second has only status
            // DONE, so both get a status meaning.
            Doc first = new Doc();
            first.setStatus("NEW");
            first.setCompanyId("2");
            first.setFlex(Collections.singletonMap("attr1", "DONE"));
            Doc second = new Doc();
            second.setStatus("DONE");
            return Arrays.asList(first, second);
        }

        @PostMapping("/cusz/transfer")
        public String transfer() {
            String[] answer = new String[1];
            // The one-slot array lets the lambda hand back the echo answer; transferCuszParam runs
            // it with the current request's customize parameters attached.
            CustomizeHelper.transferCuszParam(CuszParamTransferMode.ALL, () -> answer[0] = echoClient.echo("1"));
            return answer[0];
        }
    }

    /**
     * A unit's object: its fields, flex fields and the values the translation adds (_innerMap, written as JSON
     * properties).
     */
    public static class Doc {
        private String name;
        private String remark;
        private String status;
        private String code;
        private String amount;
        private String hiddenNote;
        private String companyId;
        private String headStatus;
        private Map<String, Object> flex;
        private Map<String, Object> _innerMap;

        @JsonAnyGetter
        public Map<String, Object> innerValues() {
            return _innerMap;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getHiddenNote() {
            return hiddenNote;
        }

        public void setHiddenNote(String hiddenNote) {
            this.hiddenNote = hiddenNote;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getHeadStatus() {
            return headStatus;
        }

        public void setHeadStatus(String headStatus) {
            this.headStatus = headStatus;
        }

        public Map<String, Object> getFlex() {
            return flex;
        }

        public void setFlex(Map<String, Object> flex) {
            this.flex = flex;
        }
    }
}
