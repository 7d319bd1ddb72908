/*
 * Contract for a per-template processor: templateCode picks the import template it serves, and
 * processTemplate changes that template.
 */
package org.torraro.boot.customize.imported;

import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;

public interface ImportTemplateProcessor {

    String templateCode();
    /**
     * 模版处理
     * @param template 模版
     * @param importContext 导入上下文
     */
    void processTemplate(Template template, ImportContext importContext);

}
