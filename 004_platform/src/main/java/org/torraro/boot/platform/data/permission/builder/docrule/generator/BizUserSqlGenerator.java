/*
 * Builds a user-based range rule for four user token statuses. The input's rule type picks an
 * in-list, exists or sub-select script. Each is built from the token's user id, the token tenant
 * id, the menu id and the role ids, and the chosen script's text is returned.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.generator;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.SetUtils;
import org.torraro.boot.docauth.domain.vo.DimensionToken;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.script.DocRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.user.BizUserColumnExistsScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.user.BizUserColumnInScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.user.BizUserSubSelectScript;
import org.torraro.boot.platform.data.permission.constant.DocDimRuleType;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

public class BizUserSqlGenerator implements DocRuleSqlGenerator {

    @Override
    public Set<TokenStatus> supports() {
        return SetUtils.hashSet(TokenStatus.TBV_BIZ_URM, TokenStatus.TBV_BIZ_UM, TokenStatus.TBV_BIZ_UR, TokenStatus.TBV_BIZ_U);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        // Stays null if the rule type matches none of the three cases.
        DocRuleScript ruleScript = null;
        DimensionToken token = input.getToken();
        // valueOf throws for a rule type name that is not a DocDimRuleType constant.
        switch (DocDimRuleType.valueOf(input.getRuleType())) {
            case COLUMN_IN:
                // The argument order differs from the role and group scripts: here the user id
                // comes first, before the tenant id.
                ruleScript = new BizUserColumnInScript(token.getUserId(), input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                break;
            case COLUMN:
                ruleScript = new BizUserColumnExistsScript(token.getUserId(), input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                break;
            case SUB_SELECT:
                ruleScript = new BizUserSubSelectScript(token.getUserId(), input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
            default:
        }
        // Null here makes DocRuleSqlGenerators return null as well.
        if (Objects.isNull(ruleScript)) {
            return null;
        }
        return ruleScript.script();
    }
}
