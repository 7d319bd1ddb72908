package org.torraro.boot.platform.data.permission.builder.docrule.script.user;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.platform.data.permission.builder.docrule.script.DocRuleScript;
import org.torraro.boot.platform.data.permission.builder.docrule.util.MybatisBindUtils;

/**
 * @Description : 用户维度表达式; the field matches the user's value, bound as #{docUserValue}. A query rule, when
 * set, is the condition instead, with the same placeholders (\${tableAlias}, ${fieldName}, #{docUserValue}).
 **/
public class UserScript implements DocRuleScript {

    private static final String VALUE_SCRIPT = "\\${tableAlias}.${fieldName} = #{docUserValue}";

    /**
     * For a collection value; an empty one matches nothing.
     */
    private static final String VALUES_SCRIPT = "<choose><when test=\"docUserValue.isEmpty()\">1 = 2</when><otherwise>" +
            "\\${tableAlias}.${fieldName} IN <foreach collection=\"docUserValue\" item=\"docUserItem\" open=\"(\" separator=\", \" close=\")\">" +
            "#{docUserItem}</foreach></otherwise></choose>";

    private final Object value;
    private final String queryRule;

    public UserScript(Object value, String queryRule) {
        this.value = value;
        this.queryRule = queryRule;
    }

    @Override
    public String script() {
        String condition = StringUtils.isNotBlank(queryRule) ? queryRule : value instanceof Collection ? VALUES_SCRIPT : VALUE_SCRIPT;
        return MybatisBindUtils.bind("docUserValue", value) + "(" + condition + ")";
    }
}
