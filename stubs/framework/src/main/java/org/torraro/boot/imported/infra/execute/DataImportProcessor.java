package org.torraro.boot.imported.infra.execute;

import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;

/**
 * Stand-in for the import framework's hook run before and after the data of a template is imported.
 */
public interface DataImportProcessor {

    void preProcessor(Template template, ImportContext importContext);

    void postProcessor(Template template, ImportContext importContext);
}
