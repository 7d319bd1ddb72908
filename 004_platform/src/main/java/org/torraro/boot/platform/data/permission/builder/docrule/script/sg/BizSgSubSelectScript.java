/*
 * Builds a MyBatis dynamic-SQL fragment that keeps a row when an EXISTS subquery finds a matching
 * security-group rule header. The header must match the token tenant, groups, authority type and
 * menu. It must also either grant everything or have a queried line whose data_id is among the
 * values produced by the fieldName text. The constructor stores the token values, and
 * generatorScript prepends their MybatisBindUtils text to the fixed template.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.sg;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

public class BizSgSubSelectScript extends BaseRuleScript {

    /**
     * Whatever replaces ${fieldName} becomes the whole contents of the IN list, with no table
     * alias added and no CONCAT. There is no null-or-empty branch, so only a grant-all header or a
     * queried line match keeps a row. A null tokenMenuId restricts matches to menu_id = -1.
     */
    private static final String SCRIPT = "(EXISTS (\n" +
            "                                SELECT 1\n" +
            "                                FROM hiam_sec_grp_dcl hsgd\n" +
            "                                LEFT JOIN hiam_sec_grp_dcl_line hsgdl ON hsgd.sec_grp_dcl_id = hsgdl.sec_grp_dcl_id\n" +
            "                                WHERE hsgd.tenant_id = #{tokenTenantId}\n" +
            "                                AND hsgd.sec_grp_id IN\n" +
            "                                <foreach collection=\"tokenSecGrpIdList\" open=\"(\" separator=\",\" item=\"secGrpId\" close=\")\">\n" +
            "                                    #{secGrpId}\n" +
            "                                </foreach>\n" +
            "                                AND hsgd.authority_type_code = #{authorityTypeCode}\n" +
            "                                <choose>\n" +
            "                                    <when test=\"@java.util.Objects@nonNull(tokenMenuId)\">\n" +
            "                                        AND hsgd.menu_id = #{tokenMenuId}\n" +
            "                                    </when>\n" +
            "                                    <otherwise>\n" +
            "                                        AND hsgd.menu_id = -1\n" +
            "                                    </otherwise>\n" +
            "                                </choose>\n" +
            "                                AND (hsgd.include_all_flag = 1 OR (hsgdl.data_id IN (${fieldName}) AND hsgdl.queried_flag = 1))))\n";

    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenSecGrpIdList;

    public BizSgSubSelectScript(Long tokenTenantId, Long tokenMenuId, Set<Long> tokenSecGrpIdList) {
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
