/*
 * Supplies a data rule's script as text through script().
 */
package org.torraro.boot.platform.data.permission.builder.docrule.script;

public interface DocRuleScript {
    String script();
}
