/*
 * Builds the user-dimension fragment as OR branches: an EXISTS for an all-data grant, and an IN
 * test of the field's text against the data_id of the user's queried grants. When
 * publicWithoutDimFlag is set, a third branch adds rows whose field is null or empty. The class
 * also holds the role and menu conditions and the bind helper that the EXISTS and sub-select user
 * scripts reuse, so changing any of these changes all three scripts.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script.user;

import java.util.Set;

import org.torraro.boot.platform.data.permission.builder.docrule.script.BaseRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

/**
 * @Description : 用户授权 列值IN表达式
 **/
public class BizUserColumnInScript extends BaseRuleScript {

    /**
     * Shared by the user scripts. An empty role set gives role_id = -1 instead of no role filter.
     */
    static final String ROLE_CONDITION = "        <choose>\n" +
            "            <when test=\"@org.apache.commons.collections4.CollectionUtils@isNotEmpty(tokenRoleIds)\">\n" +
            "                AND hu.role_id IN\n" +
            "                <foreach collection=\"tokenRoleIds\" item=\"roleId\" open=\"(\" separator=\", \" close=\")\">\n" +
            "                    #{roleId}\n" +
            "                </foreach>\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hu.role_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n";

    /**
     * Shared by the user scripts. A null menu id gives menu_id = -1 instead of no menu filter.
     */
    static final String MENU_CONDITION = "        <choose>\n" +
            "            <when test=\"@java.util.Objects@nonNull(tokenMenuId)\">\n" +
            "                AND hu.menu_id = #{tokenMenuId}\n" +
            "            </when>\n" +
            "            <otherwise>\n" +
            "                AND hu.menu_id = -1\n" +
            "            </otherwise>\n" +
            "        </choose>\n";

    /**
     * Both branches of SCRIPT repeat this filter, so the all-data EXISTS and the per-value
     * subquery see the same grants of the same user, tenant, authority type, roles and menu.
     */
    private static final String USER_CONDITION = "        WHERE hu.tenant_id = #{tokenTenantId}\n" +
            "        AND hu.user_id = #{tokenUserId}\n" +
            "        AND hu.authority_type_code = #{authorityTypeCode}\n" + ROLE_CONDITION + MENU_CONDITION;

    /**
     * All-data grants and per-value grants of the user are separate OR branches, as in the role IN script.
     */
    private static final String SCRIPT = "((EXISTS (SELECT 1\n" +
            "        FROM \\${tables.get(2)} hu\n" + USER_CONDITION +
            "        AND hu.include_all_flag = 1))\n" +
            "OR (CONCAT(\\${tableAlias}.${fieldName},'') IN (\n" +
            "        SELECT hul.data_id\n" +
            "        FROM \\${tables.get(2)} hu\n" +
            "        LEFT JOIN \\${tables.get(3)} hul ON hu.authority_id = hul.authority_id AND hul.queried_flag = 1\n" +
            USER_CONDITION + "))" +
            " <if test=\"${publicWithoutDimFlag}\">\n" +
            "       OR (\\${tableAlias}.${fieldName} IS NULL OR \\${tableAlias}.${fieldName} = '')\n" +
            " </if>)";

    /**
     * Token values of one user, turned into binds by generatorScript; userId is bound as
     * tokenUserId.
     */
    private final Long userId;
    private final Long tokenTenantId;
    private final Long tokenMenuId;
    private final Set<Long> tokenRoleIds;

    public BizUserColumnInScript(Long userId, Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        this.userId = userId;
        this.tokenTenantId = tokenTenantId;
        this.tokenMenuId = tokenMenuId;
        this.tokenRoleIds = tokenRoleIds;
    }

    /**
     * The binds the user scripts' tests and #{...} parameters read; they precede the script.
     */
    static String binds(Long userId, Long tokenTenantId, Long tokenMenuId, Set<Long> tokenRoleIds) {
        // Trace: userId 7, tenant 0, menu null and roles null give tokenUserId 7L, tokenTenantId
        // 0L, tokenMenuId null and tokenRoleIds {}. The script then takes hu.menu_id = -1 and
        // hu.role_id = -1. The method is package-private so that the other user scripts bind the
        // same names.
        return MybatisBindUtils.bindLong("tokenUserId", userId)
                + MybatisBindUtils.bindLong("tokenTenantId", tokenTenantId)
                + MybatisBindUtils.bindLong("tokenMenuId", tokenMenuId)
                + MybatisBindUtils.bindCollection("tokenRoleIds", tokenRoleIds);
    }

    @Override
    public String generatorScript() {
        // In SCRIPT, CONCAT(field,'') makes the column a string, so it is compared as text with
        // the data_id values the subquery returns.
        return binds(userId, tokenTenantId, tokenMenuId, tokenRoleIds) + SCRIPT;
    }
}
