/*
 * Builds a role-based range rule, choosing an in-list, exists or sub-select script from the
 * input's rule type. Each script takes the token tenant id, the token's menu id and its role ids.
 * The script text is returned as it is, for DocRuleSqlGenerators to fill in the placeholders.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.generator;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.SetUtils;
import org.torraro.boot.docauth.domain.vo.DimensionToken;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.script.DocRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.role.BizRoleColumnExistsScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.role.BizRoleColumnInScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.role.BizRoleSubSelectScript;
import org.torraro.boot.platform.data.permission.constant.DocDimRuleType;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

public class BizRoleSqlGenerator implements DocRuleSqlGenerator {

    @Override
    public Set<TokenStatus> supports() {
        // These two statuses map to this generator when it is registered in DocRuleSqlGenerators.
        return SetUtils.hashSet(TokenStatus.TBV_BIZ_RM, TokenStatus.TBV_BIZ_R);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        DocRuleScript ruleScript = null;
        DimensionToken token = input.getToken();
        // Rule type strings are matched by enum name through valueOf, which throws for a name with
        // no matching constant.
        switch (DocDimRuleType.valueOf(input.getRuleType())) {
            case COLUMN_IN:
                ruleScript = new BizRoleColumnInScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                break;
            case COLUMN:
                ruleScript = new BizRoleColumnExistsScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                break;
            case SUB_SELECT:
                ruleScript = new BizRoleSubSelectScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
            default:
        }
        // A rule type with no case leaves the script null, and null is returned, so no rule is
        // produced.
        if (Objects.isNull(ruleScript)) {
            return null;
        }
        return ruleScript.script();
    }
}
