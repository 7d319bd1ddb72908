/*
 * Builds the user-dimension fragment for a field that is itself a SQL expression. A row passes
 * when the user has an all-data grant, or a queried grant whose data_id is among the expression's
 * values, under the same tenant, user, role, menu and authority-type filters as the other user
 * scripts.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.user;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;

/**
 * @Description : 用户授权 子查询表达式
 **/
public class BizUserSubSelectScript extends BaseRuleScript {

    /**
     * ${fieldName} is a SQL expression placed inside IN (...), as in the role sub-select script.
     */
    private static final String SCRIPT = "(EXISTS (SELECT 1\n" +
            "        FROM \\${tables.get(2)} hu\n" +
            "        LEFT JOIN \\${tables.get(3)} hul\n" +
            "        ON hu.authority_id = hul.authority_id\n" +
            "        WHERE hu.tenant_id = #{tokenTenantId}\n" +
            "        AND hu.user_id = #{tokenUserId}\n" +
            "        AND (hu.include_all_flag = 1 OR (hul.data_id IN (${fieldName}) and hul.queried_flag = 1))\n" +
            BizUserColumnInScript.ROLE_CONDITION + BizUserColumnInScript.MENU_CONDITION +
            "        AND hu.authority_type_code = #{authorityTypeCode}))\n";

    private final Long userId;
    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenRoleIds;

    public BizUserSubSelectScript(Long userId, Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        this.userId = userId;
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenRoleIds = tokenRoleIds;
    }

    @Override
    public String generatorScript() {
        // Uses the shared binds so the names match ROLE_CONDITION and MENU_CONDITION; unlike the
        // column scripts, this script has no publicWithoutDimFlag branch.
        return BizUserColumnInScript.binds(userId, tokenTenantId, tokenMenuId, tokenRoleIds) + SCRIPT;
    }
}
