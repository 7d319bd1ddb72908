/*
 * Handles tokens that failed verification by returning a condition that is always false, so the
 * rule matches no rows whatever the input.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.generator;

import java.util.Set;

import org.apache.commons.collections4.SetUtils;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

public class NotPassSqlGenerator implements DocRuleSqlGenerator {

    /**
     * It contains no placeholders, so placeholder filling leaves it unchanged.
     */
    private static final String SCRIPT = "1 = 2";

    @Override
    public Set<TokenStatus> supports() {
        return SetUtils.hashSet(TokenStatus.FAILED_VERIFY);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        return SCRIPT;
    }
}
