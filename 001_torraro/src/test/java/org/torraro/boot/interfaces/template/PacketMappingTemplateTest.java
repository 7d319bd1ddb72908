/*
 * Exercises the two PacketMappingTemplate beans that the application context wires. One rewrites a
 * JSON or SOAP packet through a transform script; the other applies cast lines to each element
 * under a root path. The tests build ConfigVO objects with the helpers at the end of the class,
 * and every cast line uses tenant 0 and cast code MAP_CAST. The value-mapping tests also need a
 * MAP_ITEM table for the SQL casts, plus an ApiInvokeContext; one of them also sets a logged-in
 * user, which a finally block clears.
 */
package org.torraro.boot.interfaces.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.torraro.boot.interfaces.AbstractInterfaceTest;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.DesensitizeRuleVO;
import org.torraro.boot.interfaces.domain.vo.FieldMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineExprConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineValConfigVO;
import org.torraro.boot.interfaces.infra.enums.DesensitizeWayEnum;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.torraro.boot.interfaces.infra.enums.ValueMappingValTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.CastCacheHelper;
import org.torraro.boot.interfaces.sdk.cache.helper.DesensitizeCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;

/**
 * The packet mapping templates as the application wires them.
 */
class PacketMappingTemplateTest extends AbstractInterfaceTest {

    /**
     * Both beans share one type and are told apart only by their qualifier.
     */
    @Autowired
    @Qualifier("packetFieldMappingTemplate")
    private PacketMappingTemplate packetFieldMappingTemplate;

    @Autowired
    @Qualifier("packetValueMappingTemplate")
    private PacketMappingTemplate packetValueMappingTemplate;

    /**
     * Creates and fills MAP_ITEM in the test database; the SQL casts name datasource MAP_DS, yet
     * their results show they read these rows.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void fieldMappingMapsJsonAndXmlPackets() {
        // payload.items.sku collects sku from every array element, giving ["A","B"], while
        // items[0].sku takes only the first one; the trailing comma in the object literal is
        // accepted.
        assertEquals("{\"order\":{\"id\":7,\"skus\":[\"A\",\"B\"],\"first\":\"A\",\"src\":\"MAP\"}}",
                packetFieldMappingTemplate.mapping("{\"orderId\":7,\"items\":[{\"sku\":\"A\"},{\"sku\":\"B\"}]}",
                        fieldConfig(PacketDataTypeEnum.REST, "%dw 2.0\noutput application/json\n---\n"
                                + "{order: {id: payload.orderId, skus: payload.items.sku, first: payload.items[0].sku, src: 'MAP',}}")));
        // The script addresses this packet without the soap prefix, as
        // payload.Envelope.Body.getOrder.
        String soap = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<getOrder><id>7</id><name>pen</name></getOrder></soap:Body></soap:Envelope>";
        // The XML output starts with a declaration and is indented by two spaces.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<order>\n  <code>7</code>\n  <title>pen</title>\n</order>",
                packetFieldMappingTemplate.mapping(soap, fieldConfig(PacketDataTypeEnum.SOAP, "%dw 2.0\noutput application/xml\n---\n"
                        + "{order: {code: payload.Envelope.Body.getOrder.id, title: payload.Envelope.Body.getOrder.name}}")));
    }

    @Test
    void valueMappingAppliesCastLinesInOrder() {
        // IF NOT EXISTS and MERGE keep this setup repeatable, because the SQL test creates the
        // same table.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS MAP_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        jdbcTemplate.execute("MERGE INTO MAP_ITEM KEY (ID) VALUES (1, 'pen')");
        cachePhoneMaskRule();
        // Clears cached mapping targets and expression rules for tenant 0 and MAP_CAST, so that
        // rules cached by an earlier call cannot carry over into these runs.
        CastCacheHelper.flushAllMappingTarget(0L, "MAP_CAST");
        CastCacheHelper.flushAllExprRule(0L, "MAP_CAST");
        // Supplies the source zone for the date-time cast; finally clears the security context so
        // that later tests do not inherit this user.
        CustomUserDetails user = new CustomUserDetails(1L, "map", 0L);
        user.setDateFormat("YYYY-MM-DD");
        user.setTimeFormat("HH:mm:ss");
        user.setTimeZone("Asia/Shanghai");
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, Collections.emptyList()));
        ApiInvokeContext context = new ApiInvokeContext();
        InterfaceDTO anInterface = new InterfaceDTO();
        // Target format and zone for the REQUEST-level date-time cast: 08:00:00 in Asia/Shanghai,
        // eight hours ahead of UTC, comes out with 000000 as its time part.
        anInterface.setDateTimeFormat("yyyyMMddHHmmss");
        anInterface.setTimeZone("UTC");
        context.setAnInterface(anInterface);
        try {
            // Traced for the one item: amount 9 fails the first VAL rule (> 10), and the second
            // rule matches (NEW and 9 > 5), so level becomes id, 1. LOV maps NEW to statusName,
            // SQL finds name pen for ID 1, EXPR joins No., the id and -new, and the phone keeps
            // its first three and last four digits. New fields are appended in line order, while
            // time and phone are rewritten in place.
            assertEquals("{\"items\":[{\"id\":1,\"status\":\"NEW\",\"amount\":9,\"phone\":\"138****5678\",\"time\":\"20240102000000\","
                            + "\"level\":1,\"statusName\":\"新建\",\"name\":\"pen\",\"label\":\"No.1-new\"}]}",
                    packetValueMappingTemplate.mapping("{\"items\":[{\"id\":1,\"status\":\"NEW\",\"amount\":9,\"phone\":\"13812345678\","
                            + "\"time\":\"2024-01-02 08:00:00\"}]}", valueConfig(PacketDataTypeEnum.REST, "items", true), context));
            // Without inline rules, VAL and EXPR use the rules the interface service gives, so
            // level is HIGH and label is only No.1; the envelope is kept and no XML declaration is
            // added.
            assertEquals("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><order><id>1</id>"
                            + "<status>NEW</status><amount>9</amount><phone>138****5678</phone><time>20240102000000</time><level>HIGH</level>"
                            + "<statusName>新建</statusName><name>pen</name><label>No.1</label></order></soap:Body></soap:Envelope>",
                    packetValueMappingTemplate.mapping("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                                    + "<order><id>1</id><status>NEW</status><amount>9</amount><phone>13812345678</phone><time>2024-01-02 08:00:00</time>"
                                    + "</order></soap:Body></soap:Envelope>",
                            valueConfig(PacketDataTypeEnum.SOAP, "soap:Envelope.soap:Body.order", false), context));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    @Test
    void sqlCastBindsPacketValuesAndRequestParameters() {
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS MAP_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        jdbcTemplate.execute("MERGE INTO MAP_ITEM KEY (ID) VALUES (2, 'O''Neil')");
        // castRoot items applies the line to each array element, and castField id names the field
        // that receives the query result.
        ValueMappingLineConfigVO sql = line(9107L, PacketValueMappingTypeEnum.SQL, "items", "id");
        // name contains an apostrophe, yet the quoted LIKE literal still matches row 2, O'Neil;
        // ${request.min} is read from the request parameter map as 2, and ${day} is read from the
        // packet.
        sql.setCastSql("SELECT ID FROM MAP_ITEM WHERE NAME LIKE '${name}%' AND ID >= ${request.min} AND DATE '${day}' < CURRENT_DATE");
        sql.setCastDatasourceCode("MAP_DS");
        RequestPayloadDTO request = new RequestPayloadDTO();
        request.setRequestParamMap(Collections.singletonMap("min", "2"));
        ApiInvokeContext context = new ApiInvokeContext();
        context.setRequestPayloadDTO(request);
        // The selected ID is appended as the number 2 after the existing fields.
        assertEquals("{\"items\":[{\"name\":\"O'Ne\",\"day\":\"2024-01-30\",\"id\":2}]}",
                packetValueMappingTemplate.mapping("{\"items\":[{\"name\":\"O'Ne\",\"day\":\"2024-01-30\"}]}", restConfig(sql), context));
    }

    @Test
    void sensitiveWordsAreMaskedWhole() {
        DesensitizeRuleVO rule = new DesensitizeRuleVO();
        rule.setRuleCode("MAP_WORDS");
        rule.setDesensitizeWay(DesensitizeWayEnum.SENSITIVE);
        // A JSON array of words to mask; the mask character is repeated once for each character of
        // a match.
        rule.setSensitiveStr("[\"badword\",\"word\"]");
        rule.setMaskStr("*");
        rule.setEnabledFlag(true);
        DesensitizeCacheHelper.cacheDesensitizeRule(0L, "MAP_WORDS", rule);
        ValueMappingLineConfigVO words = line(9108L, PacketValueMappingTypeEnum.DESENSITIZE, "items", "note");
        words.setDesensitizeRuleCode("MAP_WORDS");
        words.setCastJson("{\"desensitizationType\":\"PACKET\"}");
        // badword is masked whole as seven asterisks rather than as bad plus a masked word, and
        // the separate word becomes four asterisks.
        assertEquals("{\"items\":[{\"note\":\"******* ****\"}]}",
                packetValueMappingTemplate.mapping("{\"items\":[{\"note\":\"badword word\"}]}", restConfig(words), new ApiInvokeContext()));
    }

    /**
     * One line of each cast type; VAL and EXPR carry their rules on the line when inline, else the interface
     * service gives them.
     */
    private static ConfigVO valueConfig(PacketDataTypeEnum dataType, String root, boolean inline) {
        ValueMappingLineConfigVO val = line(9101L, PacketValueMappingTypeEnum.VAL, root, "level");
        // The two rules are ordered so that the first fails for amount 9 and the second matches,
        // as the REST result shows.
        if (inline) {
            ValueMappingLineValConfigVO noMatch = new ValueMappingLineValConfigVO();
            // #{...} refers to a field of the current element.
            noMatch.setEvaluateExpression("\"#{amount} > 10\"");
            noMatch.setTargetValue("3");
            noMatch.setFieldType(ValueMappingValTypeEnum.INTEGER);
            ValueMappingLineValConfigVO match = new ValueMappingLineValConfigVO();
            match.setEvaluateExpression("\"#{status} == \\\"NEW\\\" && #{amount} > 5\"");
            // #{id} makes the target the element's id, typed as INTEGER, so level comes out as the
            // number 1.
            match.setTargetValue("#{id}");
            match.setFieldType(ValueMappingValTypeEnum.INTEGER);
            val.setValConfigs(Arrays.asList(noMatch, match));
        }
        ValueMappingLineConfigVO lov = line(9102L, PacketValueMappingTypeEnum.LOV, root, "statusName");
        // Looks up the value of status in code TORRARO.DOC_STATUS and writes the matching entry to
        // statusName.
        lov.setCastLovField("status");
        lov.setCastLovCode("TORRARO.DOC_STATUS");
        ValueMappingLineConfigVO sql = line(9103L, PacketValueMappingTypeEnum.SQL, root, "name");
        // ${id} takes the current element's id; of the two selected columns, the field receives
        // NAME, which is pen here.
        sql.setCastSql("SELECT NAME, ID FROM MAP_ITEM WHERE ID = ${id}");
        sql.setCastDatasourceCode("MAP_DS");
        ValueMappingLineConfigVO dateTime = line(9104L, PacketValueMappingTypeEnum.DATE_TIME, root, "time");
        // REQUEST level works with the user and interface formats set in the test, converting the
        // time between their zones.
        dateTime.setCastLevel("REQUEST");
        ValueMappingLineConfigVO expr = line(9105L, PacketValueMappingTypeEnum.EXPR, root, "label");
        if (inline) {
            // The parts are joined in order, the constant No., the id field and the expression
            // result, giving No.1-new for id 1 with status NEW.
            expr.setExprConfigs(Arrays.asList(exprRule(ValueMappingExprTypeEnum.CONSTANT, "No."), exprRule(ValueMappingExprTypeEnum.PACKET_FIELD, "id"),
                    exprRule(ValueMappingExprTypeEnum.EXPR, "'-' + status.toLowerCase()")));
        }
        ValueMappingLineConfigVO desensitize = line(9106L, PacketValueMappingTypeEnum.DESENSITIZE, root, "phone");
        // Uses the MAP_PHONE rule that cachePhoneMaskRule caches.
        desensitize.setDesensitizeRuleCode("MAP_PHONE");
        desensitize.setCastJson("{\"desensitizationType\":\"PACKET\"}");
        ConfigVO config = new ConfigVO();
        config.setDataType(dataType);
        // Line order is also the order in which new fields appear in the result.
        config.setValueMappingConfig(new ValueMappingConfigVO(new ArrayList<>(Arrays.asList(val, lov, sql, dateTime, expr, desensitize))));
        return config;
    }

    private static ConfigVO restConfig(ValueMappingLineConfigVO line) {
        ConfigVO config = new ConfigVO();
        config.setDataType(PacketDataTypeEnum.REST);
        config.setValueMappingConfig(new ValueMappingConfigVO(new ArrayList<>(Collections.singletonList(line))));
        return config;
    }

    /**
     * Every line carries tenant 0 and cast code MAP_CAST, the same keys that the cast test flushes
     * before mapping.
     */
    private static ValueMappingLineConfigVO line(Long id, PacketValueMappingTypeEnum type, String root, String field) {
        ValueMappingLineConfigVO line = new ValueMappingLineConfigVO().setCastLineId(id);
        line.setTenantId(0L);
        line.setCastCode("MAP_CAST");
        line.setCastType(type);
        line.setCastRoot(root);
        line.setCastField(field);
        return line;
    }

    private static ValueMappingLineExprConfigVO exprRule(ValueMappingExprTypeEnum type, String value) {
        ValueMappingLineExprConfigVO rule = new ValueMappingLineExprConfigVO();
        rule.setExprFieldSourceType(type);
        rule.setExprFieldSourceValue(value);
        return rule;
    }

    /**
     * Only the transform script and the data type are set, since field mapping uses no cast lines.
     */
    private static ConfigVO fieldConfig(PacketDataTypeEnum dataType, String script) {
        FieldMappingConfigVO fieldMappingConfig = new FieldMappingConfigVO();
        fieldMappingConfig.setTransformScript(script);
        ConfigVO config = new ConfigVO();
        config.setDataType(dataType);
        config.setFieldMappingConfig(fieldMappingConfig);
        return config;
    }
}
