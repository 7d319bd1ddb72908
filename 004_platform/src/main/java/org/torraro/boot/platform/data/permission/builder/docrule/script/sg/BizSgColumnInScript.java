/*
 * Builds a MyBatis dynamic-SQL fragment that admits a row in either of two ways. One is an EXISTS
 * test for a grant-all header matching the token tenant, groups, authority type and menu. The
 * other is an IN test of the row's column text against data_id values from queried lines of
 * matching headers. An optional clause also admits rows whose column is null or empty. Both
 * subqueries are assembled from the shared menu and group snippets, and generatorScript prepends
 * the MybatisBindUtils text for the three token values to that template.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.sg;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

public class BizSgColumnInScript extends BaseRuleScript {

    /**
     * Used in both subqueries so they filter menus the same way. When tokenMenuId is null, only
     * headers saved with menu_id = -1 match.
     */
    private static final String MENU_CONDITION = "      <choose>\n" +
            "          <when test=\"@java.util.Objects@nonNull(tokenMenuId)\">\n" +
            "              AND hsgd.menu_id = #{tokenMenuId}\n" +
            "          </when>\n" +
            "          <otherwise>\n" +
            "              AND hsgd.menu_id = -1\n" +
            "          </otherwise>\n" +
            "      </choose>\n";

    /**
     * The foreach writes one #{secGrpId} per element, comma separated inside parentheses. For
     * example, {3, 7} yields IN ( , ) with two bound parameters.
     */
    private static final String SEC_GRP_CHECK = "                  AND hsgd.sec_grp_id IN\n" +
            "                  <foreach collection=\"tokenSecGrpIdList\" open=\"(\" separator=\",\" item=\"secGrpId\" close=\")\">\n" +
            "                      #{secGrpId}\n" +
            "                  </foreach>\n";

    /**
     * The first branch needs no line join because it checks include_all_flag only. In the second
     * branch, queried_flag sits in the join condition rather than WHERE. A header whose lines are
     * all unqueried therefore still returns a row, but with a null data_id, which matches no
     * column value. The publicWithoutDimFlag clause is ORed at the outermost level.
     */
    private static final String SCRIPT = "((EXISTS (\n" +
            "                                SELECT 1\n" +
            "                                FROM hiam_sec_grp_dcl hsgd\n" +
            "                                WHERE hsgd.tenant_id = #{tokenTenantId}\n" +
            SEC_GRP_CHECK +
            "                                AND hsgd.authority_type_code = #{authorityTypeCode}\n" +
            MENU_CONDITION +
            "                                AND hsgd.include_all_flag = 1))\n" +
            "OR (CONCAT(\\${tableAlias}.${fieldName},'') IN (\n" +
            "                        SELECT hsgdl.data_id\n" +
            "                               FROM hiam_sec_grp_dcl hsgd \n" +
            "                               LEFT JOIN hiam_sec_grp_dcl_line hsgdl ON hsgd.sec_grp_dcl_id = hsgdl.sec_grp_dcl_id AND hsgdl.queried_flag = 1\n" +
            "                        WHERE hsgd.tenant_id = #{tokenTenantId}\n" +
            SEC_GRP_CHECK +
            "                              AND hsgd.authority_type_code = #{authorityTypeCode}\n" +
            MENU_CONDITION +
            "))" +
            "<if test=\"${publicWithoutDimFlag}\">\n" +
            "      OR (\\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = '')\n" +
            "</if>" +
            ")";

    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenSecGrpIdList;

    public BizSgColumnInScript(Long tokenTenantId, Long tokenMenuId, Set<Long> tokenSecGrpIdList) {
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenSecGrpIdList = tokenSecGrpIdList;
    }

    @Override
    public String generatorScript() {
        StringBuilder sql = new StringBuilder();
        sql.append(MybatisBindUtils.bindLong("tokenTenantId", tokenTenantId));
        sql.append(MybatisBindUtils.bindLong("tokenMenuId", tokenMenuId));
        sql.append(MybatisBindUtils.bindCollection("tokenSecGrpIdList", tokenSecGrpIdList));
        sql.append(SCRIPT);
        return sql.toString();
    }
}
