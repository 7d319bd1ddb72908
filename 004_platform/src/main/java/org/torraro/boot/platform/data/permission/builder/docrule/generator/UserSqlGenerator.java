/*
 * Builds a range rule for the user token status by evaluating a per-dimension expression against a
 * user document context. The expression and a query rule are both read from Redis under keys
 * formed from the token's dimension code. The evaluated value and the query rule are then passed
 * to UserScript. Both collaborators arrive through setter injection and must be set before
 * generateRangeSql runs.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.generator;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.SetUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.docauth.domain.factory.UserDocContextFactory;
import org.torraro.boot.docauth.domain.vo.UserDocContext;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.script.DocRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.script.user.UserScript;
import org.torraro.boot.platform.data.permission.vo.RangeInput;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.springframework.beans.factory.annotation.Autowired;

public class UserSqlGenerator implements DocRuleSqlGenerator {

    /**
     * 维度、单据权限字段获取key缓存定义
     */
    private static final String DOC_DIMENSION_CACHE_KEY = "hiam:doc-dimension:%s:field";
    /**
     * Both keys take the dimension code in place of %s.
     */
    private static final String DOC_DIMENSION_QUERY_RULE_KEY = "hiam:doc-dimension:%s:query-rule";
    private static final String USER_ID = "#{userId}";

    private UserDocContextFactory userDocContextFactory;
    private RedisHelper redisHelper;

    @Autowired
    public void setUserDocContextFactory(UserDocContextFactory userDocContextFactory) {
        this.userDocContextFactory = userDocContextFactory;
    }

    @Autowired
    public void setRedisHelper(RedisHelper redisHelper) {
        this.redisHelper = redisHelper;
    }

    @Override
    public Set<TokenStatus> supports() {
        return SetUtils.hashSet(TokenStatus.TBV_USER);
    }

    @Override
    public String generateRangeSql(RangeInput input) {
        UserDocContext userDocContext = userDocContextFactory.create(input.getToken());
        // Both Redis reads go through SafeRedisHelper with the platform Redis db.
        String spelExpression = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper, () -> redisHelper
                .strGet(String.format(DOC_DIMENSION_CACHE_KEY, userDocContext.getToken().getDimensionCode())));
        if (StringUtils.isEmpty(spelExpression)) {
            // A missing or empty cached expression falls back to #{userId}, so the rule is then
            // keyed on the user id.
            spelExpression = USER_ID;
        }

        Object value = userDocContext.getValue(spelExpression);

        if (Objects.isNull(value)) {
            // A null value gives an empty string, not null, so DocRuleSqlGenerators returns an
            // empty rule instead of treating the status as unhandled.
            return "";
        }
        String queryRule = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper, () -> redisHelper
                .strGet(String.format(DOC_DIMENSION_QUERY_RULE_KEY, userDocContext.getToken().getDimensionCode())));
        // The query rule may be null or empty here, because nothing checks the second Redis read.
        DocRuleScript ruleScript = new UserScript(value, queryRule);
        return ruleScript.script();
    }
}
