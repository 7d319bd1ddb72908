/*
 * Builds a MyBatis script fragment for a user-dimension rule as a single EXISTS. A row passes when
 * the user holds a grant, for the token's tenant, roles, menu and authority type, that is either
 * all-data or has a queried detail whose data_id equals the row's field as text. The constructor
 * keeps the token values, and generatorScript puts their binds in front of the script so its tests
 * and #{...} parameters can read them.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.user;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;

/**
 * @Description : 用户授权 列值EXISTS表达式
 **/
public class BizUserColumnExistsScript extends BaseRuleScript {

    /**
     * The user's own grants (hiam_user_authority), with the role and menu checks of the role scripts: an empty role
     * set or null menu id matches grants stored with -1.
     */
    private static final String SCRIPT = "(EXISTS (SELECT 1\n" +
            "        FROM \\${tables.get(2)} hu\n" +
            "        LEFT JOIN \\${tables.get(3)} hul\n" +
            "        ON hu.authority_id = hul.authority_id\n" +
            "        WHERE hu.tenant_id = #{tokenTenantId}\n" +
            "        AND hu.user_id = #{tokenUserId}\n" +
            "        AND (hu.include_all_flag = 1 OR (hul.data_id = CONCAT(\\${tableAlias}.${fieldName},'') and hul.queried_flag = 1)\n" +
            "             <if test=\"${publicWithoutDimFlag}\">" +
            "                  OR \\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = ''" +
            "             </if>)\n" + BizUserColumnInScript.ROLE_CONDITION + BizUserColumnInScript.MENU_CONDITION +
            "        AND hu.authority_type_code = #{authorityTypeCode}))\n";

    /**
     * Bound as tokenUserId, the name the script's WHERE clause reads.
     */
    private final Long userId;
    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenRoleIds;

    public BizUserColumnExistsScript(Long userId, Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        this.userId = userId;
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenRoleIds = tokenRoleIds;
    }

    @Override
    public String generatorScript() {
        // Only the four token values are bound here; authorityTypeCode, tables, tableAlias,
        // fieldName and publicWithoutDimFlag are not.
        return BizUserColumnInScript.binds(userId, tokenTenantId, tokenMenuId, tokenRoleIds) + SCRIPT;
    }
}
