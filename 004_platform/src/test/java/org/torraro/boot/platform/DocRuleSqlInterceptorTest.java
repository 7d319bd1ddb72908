/*
 * Writes a document-type rule and user 7's dimension tokens into Redis, asks the interceptor for
 * the permission range of plt_doc_ticket, and runs the fragment stored under document type 900
 * against the H2 tickets to see which ids it keeps. Each test signs the user in beforehand.
 * Afterwards it deletes every Redis key the tests write and clears the security and permission
 * contexts, so no rule, token or skip flag carries into the next test. A custom range passed to
 * process shows how levels and priorities decide which rules stay.
 */
package org.torraro.boot.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.jsqlparser.schema.Table;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.scripting.xmltags.XMLLanguageDriver;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.torraro.boot.platform.data.permission.builder.PermissionSqlContext;
import org.torraro.boot.platform.data.permission.builder.docrule.interceptor.DocRuleSqlInterceptor;
import org.torraro.boot.platform.data.permission.vo.PermissionRangeVO;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;

/**
 * Document rules on H2's grant tables, run by MyBatis as the data-permission engine would: the fragment's
 * \${tableAlias} is the statement's alias and its other \${...} are evaluated.
 */
class DocRuleSqlInterceptorTest extends AbstractPlatformTest {

    /**
     * Its last two segments match the service code "plt-test" and the table that every call to
     * process passes.
     */
    private static final String DOC_RULE = "hiam:doc-rule:plt-test:plt_doc_ticket";
    /**
     * Prefix of user 7's token keys; the dimension code is appended, as in TOKEN + "PLT_COMPANY".
     */
    private static final String TOKEN = "hiam:doc-token:7:";
    /**
     * Its four %s slots take the dimension code, rule type, match field and public flag in that
     * order; the rule sits at level ROLE with priority 1, which theHigherLevelTakesEffect compares
     * against.
     */
    private static final String DOC_TYPE = "{\"docTypeId\":900,\"docTypeCode\":\"PLT_TICKET\",\"level\":{\"levelCode\":\"ROLE\","
            + "\"levelValue\":\"10\",\"priority\":1},\"dimensions\":[{\"dimensionCode\":\"%s\",\"ruleType\":\"%s\","
            + "\"sourceMatchField\":\"%s\",\"publicWithoutDimFlag\":%s}]}";
    private static final String RM = "{\"tokenStatus\":\"TBV_BIZ_RM\",\"roleIds\":[10],\"menuId\":100}";
    private static final Table TABLE = new Table("plt_doc_ticket");

    @Autowired
    private DocRuleSqlInterceptor interceptor;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private DataSource dataSource;

    /**
     * The id 7 is the one in the TOKEN prefix, so the interceptor finds the tokens written for
     * this user.
     */
    private final CustomUserDetails user = new CustomUserDetails(7L, "plt-user", 0L);

    @BeforeEach
    void signIn() {
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(user, null));
    }

    @AfterEach
    void cleanUp() {
        // put deletes a key when given null, so every rule, token and field key a test may write
        // is removed here.
        Arrays.asList(DOC_RULE, TOKEN + "PLT_COMPANY", TOKEN + "PLT_CREATOR", TOKEN + "PLT_TENANT", "hiam:doc-dimension:PLT_TENANT:field")
                .forEach(key -> put(key, null));
        SecurityContextHolder.clearContext();
        // Clears the skip flag that documentRulesKeepTheGrantedRows sets at its end, so it cannot
        // carry into a later test.
        PermissionSqlContext.cleanContext();
    }

    @Test
    void documentRulesKeepTheGrantedRows() {
        // the user's token, public flag, rows kept: for each rule type
        String[][] cases = {
                {RM, "0", "[1]"},
                {RM, "1", "[1, 4]"},
                {"{\"tokenStatus\":\"TBV_BIZ_R\",\"roleIds\":[10]}", "0", "[3]"},
                {"{\"tokenStatus\":\"TBV_BIZ_SM\",\"secGrpIds\":[20],\"menuId\":100}", "0", "[2]"},
                {"{\"tokenStatus\":\"TBV_BIZ_SM\",\"menuId\":100}", "0", "[]"},
                {"{\"tokenStatus\":\"TBV_BIZ_RM$SM\",\"roleIds\":[10],\"secGrpIds\":[20],\"menuId\":100}", "0", "[1, 2]"},
                {"{\"tokenStatus\":\"TBV_BIZ_URM\",\"roleIds\":[10],\"menuId\":100}", "0", "[3]"},
                {"{\"tokenStatus\":\"TBV_BIZ_U\"}", "0", "[1, 2, 3, 4]"}};
        // Every case runs under all three rule types, so the SQL shapes must agree on the rows
        // kept; for example, the RM token keeps [1] with public flag 0 and [1, 4] with flag 1.
        for (String ruleType : new String[] {"COLUMN", "COLUMN_IN", "SUB_SELECT"}) {
            for (String[] c : cases) {
                if ("SUB_SELECT".equals(ruleType) && "1".equals(c[1])) {
                    // a sub-select has no public branch
                    continue;
                }
                assertRows(c[2], "PLT_COMPANY", ruleType, c[0], c[1]);
            }
        }
        // the generators below read no rule type: no token (not passed), the application's own generator for this
        // status (it wins over the built-in one), the user's own id (#{userId}) in the field
        assertRows("[]", "PLT_COMPANY", "COLUMN", null, "0");
        assertRows("[4]", "PLT_COMPANY", "COLUMN", "{\"tokenStatus\":\"TBV_BIZ_UM\",\"menuId\":100}", "0");
        assertRows("[1, 3]", "PLT_CREATOR", "COLUMN", "{\"tokenStatus\":\"TBV_USER\"}", "0");
        // Rule 1 at priority 1 would normally be merged with the document rule, as
        // theHigherLevelTakesEffect shows.
        PermissionRangeVO custom = range(1, 1L);
        // With the skip flag on, process must hand back the very range it was given.
        PermissionSqlContext.setSkipFlag(true);
        assertSame(custom, interceptor.process("plt-test", "plt.select", user, TABLE, custom));
    }

    private void assertRows(String rows, String dimension, String ruleType, String token, String publicFlag) {
        // The creator dimension matches created_by; SUB_SELECT gets an expression on the alias t
        // that turns company_id into a string; the other rule types match the plain company_id
        // column.
        String field = "PLT_CREATOR".equals(dimension) ? "created_by" : "SUB_SELECT".equals(ruleType) ? "CONCAT(t.company_id, '')" : "company_id";
        put(DOC_RULE, String.format(DOC_TYPE, dimension, ruleType, field, publicFlag));
        put(TOKEN + dimension, token);
        // Passing null means there is no range from other rules, so only the document rule's
        // fragment is expected.
        PermissionRangeVO range = interceptor.process("plt-test", "plt.select", user, TABLE, null);
        // The message names the rule type and token so a failing case inside the loop can be told
        // apart.
        assertEquals(rows, select(range.getEffectiveSqlMap().get(900L)).toString(), ruleType + " " + token);
    }

    @Test
    void eachDimensionReadsItsOwnValues() {
        // Two dimensions with no rule type and an empty level: PLT_CREATOR alone keeps [1, 3] in
        // the first test, and adding PLT_TENANT narrows the result to [1], so both conditions
        // apply together.
        put(DOC_RULE, "{\"docTypeId\":900,\"level\":{},\"dimensions\":[{\"dimensionCode\":\"PLT_CREATOR\",\"sourceMatchField\":"
                + "\"created_by\"},{\"dimensionCode\":\"PLT_TENANT\",\"sourceMatchField\":\"tenant_id\"}]}");
        put(TOKEN + "PLT_CREATOR", "{\"tokenStatus\":\"TBV_USER\"}");
        put(TOKEN + "PLT_TENANT", "{\"tokenStatus\":\"TBV_USER\"}");
        // Sets the value PLT_TENANT compares against to #{tenantId}, while PLT_CREATOR keeps the
        // #{userId} used in the first test.
        put("hiam:doc-dimension:PLT_TENANT:field", "#{tenantId}");
        PermissionRangeVO range = interceptor.process("plt-test", "plt.select", user, TABLE, null);
        assertEquals("[1]", select(range.getEffectiveSqlMap().get(900L)).toString());
    }

    @Test
    void theHigherLevelTakesEffect() {
        put(DOC_RULE, String.format(DOC_TYPE, "PLT_COMPANY", "COLUMN", "company_id", 0));
        put(TOKEN + "PLT_COMPANY", RM);
        // Reading the cases: with no custom range, or a custom range that has no rules, only 900
        // stays; a custom rule at the same priority 1 is merged with it; at priority 0 it is
        // dropped, and at priority 2 it replaces 900.
        assertEquals(Collections.singleton(900L), process(null));
        assertEquals(Collections.singleton(900L), process(range(1)));
        assertEquals(new HashSet<>(Arrays.asList(1L, 900L)), process(range(1, 1L)));
        assertEquals(Collections.singleton(900L), process(range(0, 1L)));
        assertEquals(Collections.singleton(1L), process(range(2, 1L)));
    }

    private Object process(PermissionRangeVO custom) {
        return interceptor.process("plt-test", "plt.select", user, TABLE, custom).getEffectiveSqlMap().keySet();
    }

    /**
     * Builds a custom range at level TENANT with the given priority, in which each rule id maps to
     * the always-true fragment 1 = 1.
     */
    private static PermissionRangeVO range(int priority, Long... ruleIds) {
        Map<Long, String> sqlMap = new HashMap<>();
        Arrays.asList(ruleIds).forEach(ruleId -> sqlMap.put(ruleId, "1 = 1"));
        PermissionRangeVO range = new PermissionRangeVO();
        range.setLevel(new PermissionRangeVO.Level("TENANT", "0", priority));
        range.setEffectiveSqlMap(sqlMap);
        return range;
    }

    private void put(String key, String value) {
        // Writes to the platform's Redis database, where the rule and token keys are kept.
        SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper, () -> {
            if (value == null) {
                redisHelper.delKey(key);
            } else {
                redisHelper.strSet(key, value);
            }
        });
    }

    private List<Object> select(String fragment) {
        // A fresh configuration for each call means the statement id "select" is added only once
        // per configuration; MyBatis rejects an id that is added twice.
        Configuration configuration = new Configuration(new Environment("plt", new JdbcTransactionFactory(), dataSource));
        String script = "<script>SELECT t.id FROM plt_doc_ticket t WHERE "
                + fragment.replace("\\${tableAlias}", "t").replace("\\${", "${") + " ORDER BY t.id</script>";
        SqlSource sqlSource = new XMLLanguageDriver().createSqlSource(configuration, script, Object.class);
        // A result map of type Long with no mappings reads each row's single id column as a Long.
        ResultMap resultMap = new ResultMap.Builder(configuration, "ids", Long.class, new ArrayList<>()).build();
        configuration.addMappedStatement(new MappedStatement.Builder(configuration, "select", sqlSource, SqlCommandType.SELECT)
                .resultMaps(Collections.singletonList(resultMap)).build());
        try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession()) {
            return session.selectList("select");
        }
    }
}
