/*
 * Builds an EXISTS condition that admits a row when the current tenant has an authority header for
 * the token's roles, menu and authority type code. That header must either cover all data or own a
 * queried line whose data_id equals the row's column value as text. generatorScript puts bindings
 * for tenant, menu and role ids before the template. The base script() puts the `tables` binding
 * before both, so tables.get(0) and tables.get(1) resolve to the first and second split table
 * names.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.role;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

/**
 * @Description : 列值EXISTS表达式
 **/
public class BizRoleColumnExistsScript extends BaseRuleScript {

    /**
     * When publicWithoutDimFlag is true, a null or empty column value also passes, but only inside
     * the include-all or data_id group, so the role, menu and type filters still apply. An empty
     * tokenRoleIds or a null tokenMenuId yields a comparison with -1, which matches only headers
     * stored with -1.
     */
    private static final String SCRIPT = "(EXISTS (SELECT 1\n" +
            "        FROM \\${tables.get(0)} hua\n" +
            "        LEFT JOIN \\${tables.get(1)} hual\n" +
            "        ON hua.auth_data_id = hual.auth_data_id\n" +
            "        WHERE hua.tenant_id = #{tokenTenantId}\n" +
            "        AND (hua.include_all_flag = 1 OR (hual.data_id = CONCAT(\\${tableAlias}.${fieldName},'') and hual.queried_flag = 1)\n" +
            "                           <if test=\"${publicWithoutDimFlag}\">" +
            "                                OR \\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = ''" +
            "                           </if>)" +
            "        <choose>\n" +
            "            <when test=\"@org.apache.commons.collections4.CollectionUtils@isNotEmpty(tokenRoleIds)\">\n" +
            "                AND hua.role_id IN\n" +
            "                <foreach collection=\"tokenRoleIds\" item=\"roleId\" open=\"(\" separator=\", \" close=\")\">\n" +
            "                    #{roleId}\n" +
            "                </foreach>\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hua.role_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n" +
            "        <choose>\n" +
            "            <when test=\"@java.util.Objects@nonNull(tokenMenuId)\">\n" +
            "                AND hua.menu_id = #{tokenMenuId}\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hua.menu_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n" +
            "        AND hua.authority_type_code = #{authorityTypeCode}))\n";
    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenRoleIds;

    public BizRoleColumnExistsScript(Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenRoleIds = tokenRoleIds;
    }

    @Override
    public String generatorScript() {
        StringBuilder sql = new StringBuilder();
        // These bindings must come before SCRIPT, whose #{...} placeholders and test expressions
        // read these names.
        sql.append(MybatisBindUtils.bindLong("tokenTenantId", tokenTenantId));
        sql.append(MybatisBindUtils.bindLong("tokenMenuId", tokenMenuId));
        sql.append(MybatisBindUtils.bindCollection("tokenRoleIds", tokenRoleIds));
        sql.append(SCRIPT);
        return sql.toString();
    }
}
