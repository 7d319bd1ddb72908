/*
 * Builds a rule that grants access by either role or security group for the four combined role and
 * group token statuses. The input's rule type picks one of three script pairs. Each pair is built
 * from the token tenant id, the menu id, and the role ids or security group ids. The two scripts
 * are then joined with or.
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
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgColumnExistsScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgColumnInScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.sg.BizSgSubSelectScript;
import org.torraro.boot.platform.data.permission.constant.DocDimRuleType;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

public class BizRoleAndSgSqlGenerator implements DocRuleSqlGenerator {

    @Override
    public Set<TokenStatus> supports() {
        return SetUtils.hashSet(TokenStatus.TBV_BIZ_RM$SM, TokenStatus.TBV_BIZ_RM$S, TokenStatus.TBV_BIZ_R$SM, TokenStatus.TBV_BIZ_R$S);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        // Both stay null unless the rule type matches a case; each case assigns both together, so
        // a non-null role implies a non-null sg.
        DocRuleScript role = null;
        DocRuleScript sg = null;
        DimensionToken token = input.getToken();
        // Enum valueOf throws IllegalArgumentException for a name that is not a DocDimRuleType
        // constant, and NullPointerException for a null name.
        switch (DocDimRuleType.valueOf(input.getRuleType())) {
            case COLUMN_IN:
                role = new BizRoleColumnInScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                sg = new BizSgColumnInScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
                break;
            case COLUMN:
                role = new BizRoleColumnExistsScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                sg = new BizSgColumnExistsScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
                break;
            case SUB_SELECT:
                role = new BizRoleSubSelectScript(input.getTokenTenantId(), token.getMenuId(), token.getRoleIds());
                sg = new BizSgSubSelectScript(input.getTokenTenantId(), token.getMenuId(), token.getSecGrpIds());
                break;
            default:
        }
        // Rule types outside the three cases give null, and DocRuleSqlGenerators then returns null
        // as well.
        if (Objects.isNull(role)) {
            return null;
        }
        String roleScript = role.script();
        String sgScript = sg.script();
        // The two scripts are joined as they are, with nothing around them: role script A and
        // group script B give A or B.
        return roleScript + " or " + sgScript;
    }
}
