/*
 * Builds a security-group-based range rule, choosing an in-list, exists or sub-select script from
 * the input's rule type. Each script takes the token tenant id, the token's menu id and its
 * security group ids. The script text is returned unchanged, for DocRuleSqlGenerators to fill in
 * the placeholders.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.generator;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.SetUtils;
import org.torraro.boot.docauth.domain.vo.DimensionToken;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.script.DocRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgColumnExistsScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgColumnInScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgSubSelectScript;
import org.torraro.boot.platform.data.permission.constant.DocDimRuleType;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

public class BizSgSqlGenerator implements DocRuleSqlGenerator {

    @Override
    public Set<TokenStatus> supports() {
        // These two statuses map to this generator when it is registered in DocRuleSqlGenerators.
        return SetUtils.hashSet(TokenStatus.TBV_BIZ_SM, TokenStatus.TBV_BIZ_S);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        DocRuleScript ruleScript = null;
        DimensionToken token = input.getToken();
        // Rule type strings are matched by enum name through valueOf, which throws for a name with
        // no matching constant.
        switch (DocDimRuleType.valueOf(input.getRuleType())) {
            case COLUMN_IN:
                ruleScript = new BizSgColumnInScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
                break;
            case COLUMN:
                ruleScript = new BizSgColumnExistsScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
                break;
            case SUB_SELECT:
                ruleScript = new BizSgSubSelectScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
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
