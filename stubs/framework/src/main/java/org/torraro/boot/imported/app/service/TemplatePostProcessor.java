package org.torraro.boot.imported.app.service;

import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;

/**
 * Stand-in for the import framework's hook that adapts an import template before it is used.
 */
public interface TemplatePostProcessor {

    Template postProcess(Template template, ImportContext importContext);
}
