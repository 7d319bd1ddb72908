/*
 * Base for document rule scripts. script() returns a fixed header, which binds `tables` through
 * TableSplitUtils.getSplitTableName over four authority table names, followed by the subclass's
 * generatorScript() text.
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script;

public abstract class BaseRuleScript implements DocRuleScript {

    /**
     * 单据数据权限header，绑定分表后的表名
     */
    private static final String HEADER = "<bind name=\"tables\" value=\"@org.torraro.boot.platform.data.permission.util.TableSplitUtils@" +
            "getSplitTableName(&quot;hiam_role_auth_data&quot;, &quot;hiam_role_auth_data_line&quot;, &quot;hiam_user_authority&quot;, &quot;hiam_user_authority_line&quot;)\" /> \n";

    @Override
    public String script() {
        return HEADER + generatorScript();
    }

    public abstract String generatorScript();
}
