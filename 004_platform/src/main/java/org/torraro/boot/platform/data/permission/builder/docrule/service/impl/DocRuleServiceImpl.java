/*
 * Builds the document-rule range of one table for the current user. getRange loads the table's
 * document type, then for each dimension fills a RangeInput with the token from getToken, the
 * tenant and the dimension's rule fields, and lets DocRuleSqlGenerators produce the SQL. Non-blank
 * fragments get unique bind names from ownNames before they are joined. The method returns null
 * when there is no user, no document type or no fragment.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.service.impl;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.docauth.domain.vo.DimensionToken;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerators;
import org.torraro.boot.platform.data.permission.builder.docrule.service.DocRuleService;
import org.torraro.boot.platform.data.permission.vo.PermissionRangeVO;
import org.torraro.boot.platform.data.permission.vo.RangeInput;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;

/**
 * 单据权限服务: reads from the platform Redis db the document type of a table,
 * {@code hiam:doc-rule:{serviceName}:{tableName}} =
 * {@code {"docTypeId":1,"docTypeCode":"PO","level":{"levelCode":"TENANT","levelValue":"0","priority":0},
 * "dimensions":[{"dimensionCode":"COMPANY","ruleType":"COLUMN","sourceMatchField":"company_id","publicWithoutDimFlag":0}]}},
 * and the user's verified token of each dimension, {@code hiam:doc-token:{userId}:{dimensionCode}} =
 * {@code {"tokenStatus":"TBV_BIZ_RM","menuId":1,"roleIds":[2],"secGrpIds":[3]}}; a dimension without a token counts as
 * FAILED_VERIFY. The dimensions' fragments are joined with AND under the document type's id, each fragment's bound names
 * suffixed with its index, as MyBatis reads every #{name} from the last bind of that name.
 */
public class DocRuleServiceImpl implements DocRuleService {

    private static final String DOC_RULE_KEY = "hiam:doc-rule:%s:%s";
    private static final String DOC_TOKEN_KEY = "hiam:doc-token:%s:%s";
    /**
     * Matches the form MybatisBindUtils writes; a name holds only word characters, so it contains
     * no regex or replacement metacharacters.
     */
    private static final Pattern BIND_NAME = Pattern.compile("<bind name=\"(\\w+)\"");

    private final RedisHelper redisHelper;
    private final DocRuleSqlGenerators docRuleSqlGenerators;

    public DocRuleServiceImpl(RedisHelper redisHelper, DocRuleSqlGenerators docRuleSqlGenerators) {
        this.redisHelper = redisHelper;
        this.docRuleSqlGenerators = docRuleSqlGenerators;
    }

    @Override
    public PermissionRangeVO getRange(CustomUserDetails userDetails, String serviceName, String sqlId, String tableName) {
        // Without a user there is no token to read, so no range is built.
        if (Objects.isNull(userDetails)) {
            return null;
        }
        JsonNode docType = get(String.format(DOC_RULE_KEY, serviceName, tableName), JsonNode.class);
        if (Objects.isNull(docType)) {
            return null;
        }
        List<String> sqlList = new ArrayList<>();
        // A missing dimensions field is a Jackson missing node, which iterates as empty; the loop
        // then adds nothing and getRange returns null.
        for (JsonNode dimension : docType.path("dimensions")) {
            RangeInput input = new RangeInput();
            input.setToken(getToken(userDetails, dimension.path("dimensionCode").asText()));
            input.setRuleType(dimension.path("ruleType").asText());
            input.setTokenTenantId(userDetails.getTenantId());
            input.setSourceMatchField(dimension.path("sourceMatchField").asText());
            // A missing publicWithoutDimFlag or docTypeId reads as 0 through asInt and asLong.
            input.setPublicWithoutDimFlag(dimension.path("publicWithoutDimFlag").asInt());
            input.setDocTypeId(docType.path("docTypeId").asLong());
            String sql = docRuleSqlGenerators.generateRangeSql(input);
            if (StringUtils.isNotBlank(sql)) {
                // The index is the count of fragments kept so far, so suffixes run 0, 1, 2 without
                // gaps. With dimensions A giving blank SQL, then B and C, B's names end in _0 and
                // C's in _1.
                sqlList.add("(" + ownNames(sql, sqlList.size()) + ")");
            }
        }
        if (sqlList.isEmpty()) {
            return null;
        }
        PermissionRangeVO range = new PermissionRangeVO();
        range.setDocTypeCode(docType.path("docTypeCode").asText());
        range.setLevel(redisHelper.fromJson(docType.path("level").toString(), PermissionRangeVO.Level.class));
        // One entry under the document type id; singletonMap is immutable, and
        // PermissionRangeVO.copy gives a mutable HashMap.
        range.setEffectiveSqlMap(Collections.singletonMap(docType.path("docTypeId").asLong(), String.join(" AND ", sqlList)));
        return range;
    }

    private DimensionToken getToken(CustomUserDetails userDetails, String dimensionCode) {
        DimensionToken token = get(String.format(DOC_TOKEN_KEY, userDetails.getUserId(), dimensionCode), DimensionToken.class);
        if (Objects.isNull(token)) {
            token = new DimensionToken();
            token.setTokenStatus(TokenStatus.FAILED_VERIFY);
        }
        if (CollectionUtils.isEmpty(token.getSecGrpIds())) {
            // the security-group scripts need one id at least: -1 is no group's, as in the role scripts
            token.setSecGrpIds(Collections.singleton(-1L));
        }
        // Set after loading, so the token's dimension code and user always match the key that was
        // read, including for the token made when none was stored.
        token.setDimensionCode(dimensionCode);
        token.setUserId(userDetails.getUserId());
        return token;
    }

    private static String ownNames(String sql, int index) {
        String own = sql;
        Matcher bind = BIND_NAME.matcher(sql);
        while (bind.find()) {
            // With index 1, tokenUserId becomes tokenUserId_1 in both the bind and #{tokenUserId}.
            // The \b bounds stop a name from matching inside a longer one, and a name already
            // suffixed is followed by _, so it is not suffixed twice.
            own = own.replaceAll("\\b" + bind.group(1) + "\\b", bind.group(1) + "_" + index);
        }
        return own;
    }

    private <T> T get(String key, Class<T> type) {
        // Every Redis read in this class runs here, through SafeRedisHelper.execute with the
        // platform Redis db.
        return SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper, () -> redisHelper.strGet(key, type));
    }
}
