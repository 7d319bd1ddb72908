/*
 * Sends range SQL generation to the generator registered for a token's status, then fills the
 * shared placeholders in the SQL it returns. The constructor builds a status-to-generator map
 * once. generateRangeSql looks up the input token's status, delegates to that generator, and
 * passes the result through parseSql.
 */
package org.torraro.boot.platform.data.permission.builder.docrule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.vo.RangeInput;

/**
 * 提供单据规则脚本代码生成器; 将组件进行封装
 */
public class DocRuleSqlGenerators {

    /**
     * Holds one generator per TokenStatus and is filled only in the constructor.
     */
    private final Map<TokenStatus, DocRuleSqlGenerator> generators;

    public DocRuleSqlGenerators(List<DocRuleSqlGenerator> generators) {
        // A null list is treated as empty, which leaves the map empty, so every lookup returns
        // null.
        generators = Optional.ofNullable(generators).orElse(Collections.emptyList());
        // init generators
        this.generators = new HashMap<>();

        // register generator
        for (DocRuleSqlGenerator generator : generators) {
            Set<TokenStatus> supports = generator.supports();
            if (CollectionUtils.isEmpty(supports)) {
                continue;
            }
            for (TokenStatus support : supports) {
                // If two generators claim the same status, the later one in the list replaces the
                // earlier one.
                this.generators.put(support, generator);
            }
        }
    }

    /**
     * 生成TokenStatus 对应的sql, token状态未注册, 直接返回
     *
     * @param input 脚本配置信息
     * @return 脚本 null 未生成
     */
    public String generateRangeSql(RangeInput input) {
        TokenStatus tokenStatus = input.getToken().getTokenStatus();
        DocRuleSqlGenerator ruleSqlGenerator = this.generators.get(tokenStatus);
        // An unregistered status gives null rather than an error.
        if (Objects.isNull(ruleSqlGenerator)) {
            return null;
        }
        return parseSql(ruleSqlGenerator.generateRangeSql(input), input);
    }

    /**
     * 将sql中的占位符解析为配置信息
     *
     * @param sql 脚本生成规则
     * @param input 脚本配置
     * @return sql 规则sql脚本
     */
    private String parseSql(String sql, RangeInput input) {
        if (Objects.isNull(sql)) {
            return null;
        }
        // Each placeholder is replaced literally at every occurrence. For example, dimension code
        // ABC becomes 'ABC' in quotes, and a publicWithoutDimFlag of 1 becomes true while any
        // other value becomes false.
        return sql
                // 替换字段
                .replace(DocRuleSqlGenerator.DOC_TYPE_FIELD_REPLACE, input.getSourceMatchField())
                // 替换公共数据
                .replace(DocRuleSqlGenerator.PUBLIC_WITHOUT_DIM_FLAG, input.getPublicWithoutDimFlag() == 1 ? "true" : "false")
                // 替换单据类型ID(id)
                .replace(DocRuleSqlGenerator.DOC_TYPE_ID_REPLACE, String.valueOf(input.getDocTypeId()))
                // 替换占位符 #{authorityTypeCode}
                .replace(DocRuleSqlGenerator.DOC_TYPE_PERMISSION_REPLACE, "'" + input.getToken().getDimensionCode() + "'");
    }
}
