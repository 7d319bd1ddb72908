/*
 * Builds a MyBatis dynamic-SQL fragment that keeps a row only when an EXISTS subquery finds a
 * security-group rule header for the token tenant, groups, authority type and menu. The header
 * must either grant everything or have a queried line whose data_id equals the row's column value.
 * The constructor captures the three token values, and generatorScript puts the MybatisBindUtils
 * text for them ahead of the fixed template. authorityTypeCode, tableAlias, fieldName and
 * publicWithoutDimFlag are not supplied here and are left in the returned text.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.sg;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

public class BizSgColumnExistsScript extends BaseRuleScript {

    /**
     * The LEFT JOIN keeps a header that has no line rows, so include_all_flag = 1 can pass on its
     * own. CONCAT(col,'') compares the column as text against data_id, for example 42 against
     * '42'. A null tokenMenuId takes the otherwise branch and matches only headers stored with
     * menu_id = -1. The optional null-or-empty test sits inside the same AND group as the grant
     * checks. In Java, the \\$ in this string is emitted as \$ before tableAlias.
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
            "                                AND (hsgd.include_all_flag = 1 OR (hsgdl.data_id = CONCAT(\\${tableAlias}.${fieldName},'') AND hsgdl.queried_flag = 1)\n" +
            "                                     <if test=\"${publicWithoutDimFlag}\">\n" +
            "                                        OR \\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = ''\n" +
            "                                      </if>)))\n";

    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenSecGrpIdList;

    public BizSgColumnExistsScript(Long tokenTenantId, Long tokenMenuId, Set<Long> tokenSecGrpIdList) {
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
