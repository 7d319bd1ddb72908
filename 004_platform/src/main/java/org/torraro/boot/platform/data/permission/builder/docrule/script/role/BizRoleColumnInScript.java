/*
 * Builds a two-part condition. A row passes if the current tenant holds an include-all authority
 * header for the token's roles, menu and authority type code. It also passes if the row's column
 * value as text is among the data_id values of queried lines under matching headers. The role and
 * menu filters are shared text pieces inserted into both parts, so both parts apply the same
 * rules.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.role;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

/**
 * @Description : 列值IN表达式
 **/
public class BizRoleColumnInScript extends BaseRuleScript {


    /**
     * No role ids yields role_id = -1, which matches only headers stored with -1. MENU_CONDITION
     * falls back the same way when tokenMenuId is null.
     */
    private static final String ROLE_CONDITION = "        <choose>\n" +
            "            <when test=\"@org.apache.commons.collections4.CollectionUtils@isNotEmpty(tokenRoleIds)\">\n" +
            "                AND hua.role_id IN\n" +
            "                <foreach collection=\"tokenRoleIds\" item=\"roleId\" open=\"(\" separator=\", \" close=\")\">\n" +
            "                    #{roleId}\n" +
            "                </foreach>\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hua.role_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n";

    private static final String MENU_CONDITION = "         <choose>\n" +
            "            <when test=\"@java.util.Objects@nonNull(tokenMenuId)\">\n" +
            "                AND hua.menu_id = #{tokenMenuId}\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hua.menu_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n";

    /**
     * queried_flag sits in the LEFT JOIN's ON clause, so headers with no queried line still join
     * with a null data_id, which never matches in IN. The publicWithoutDimFlag branch is ORed at
     * the outermost level, so null or empty column values pass without any authority header.
     */
    private static final String SCRIPT = "((EXISTS (SELECT 1\n" +
            "        FROM \\${tables.get(0)} hua\n" +
            "        WHERE hua.tenant_id = #{tokenTenantId}\n" +
            "        AND hua.include_all_flag = 1 \n" + ROLE_CONDITION + MENU_CONDITION +
            "        AND hua.authority_type_code = #{authorityTypeCode}))\n" +
            "OR (CONCAT(\\${tableAlias}.${fieldName},'') IN (\n" +
            "                        SELECT hual.data_id\n" +
            "                               FROM \\${tables.get(0)} hua \n" +
            "                               LEFT JOIN \\${tables.get(1)} hual ON hua.auth_data_id = hual.auth_data_id AND hual.queried_flag = 1\n" +
            "                        WHERE hua.tenant_id = #{tokenTenantId}\n" +
            "                        AND hua.authority_type_code = #{authorityTypeCode}\n" + ROLE_CONDITION + MENU_CONDITION + "))" +
            " <if test=\"${publicWithoutDimFlag}\">\n" +
            "       OR (\\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = '')\n" +
            " </if>)";

    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenRoleIds;

    public BizRoleColumnInScript(Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenRoleIds = tokenRoleIds;
    }

    @Override
    public String generatorScript() {
        StringBuilder sql = new StringBuilder();
        // The bindings go ahead of SCRIPT so its #{...} placeholders and test expressions can read
        // them.
        sql.append(MybatisBindUtils.bindLong("tokenTenantId", tokenTenantId));
        sql.append(MybatisBindUtils.bindLong("tokenMenuId", tokenMenuId));
        sql.append(MybatisBindUtils.bindCollection("tokenRoleIds", tokenRoleIds));
        sql.append(SCRIPT);
        return sql.toString();
    }
}
