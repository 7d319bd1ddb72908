/*
 * Runs the ImportTemplateProcessor beans registered for a template's code when an import template
 * is post-processed. The first postProcess call builds a map from template code to processors out
 * of the Spring application context. Each later call looks up the template's code in that map and
 * runs every matching processor in turn on the same template object, which is then returned.
 */
package org.torraro.boot.customize.imported;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.imported.app.service.TemplatePostProcessor;
import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonTemplatePostProcessor implements TemplatePostProcessor {

    /**
     * Null until init publishes the filled map; volatile so another thread sees the whole map as
     * soon as the reference is set.
     */
    private volatile Map<String, List<ImportTemplateProcessor>> processorsMap;

    public static final Logger logger = LoggerFactory.getLogger(CommonTemplatePostProcessor.class);

    @Override
    public Template postProcess(Template template, ImportContext importContext) {
        init();
        List<ImportTemplateProcessor> processors = processorsMap.get(template.getTemplateCode());
        if(CollectionUtils.isNotEmpty(processors)){
            processors.forEach(processor -> {
                try {
                    processor.processTemplate(template, importContext);
                } catch (Exception e) {
                    // A failing processor is logged at info level and the remaining processors
                    // still run.
                    logger.info("process template ["+template.getTemplateCode()+"]" + e.getMessage(), e);
                }
            });
        }
        return template;
    }
    public void init() {
        if(processorsMap == null){
            // The lock is on the class, so all instances share it; the second null check stops a
            // thread that waited from building the map again.
            synchronized (CommonTemplatePostProcessor.class){
                if(processorsMap == null){
                    Map<String, List<ImportTemplateProcessor>> built = new HashMap<>(128);
                    Map<String, ImportTemplateProcessor> importTemplateProcessorMap = ApplicationContextHelper.getContext().getBeansOfType(ImportTemplateProcessor.class);
                    if(MapUtils.isNotEmpty(importTemplateProcessorMap)){
                        // Processors that report the same template code share one list.
                        importTemplateProcessorMap.values().forEach(importTemplateProcessor ->
                                built.computeIfAbsent(importTemplateProcessor.templateCode(), key -> new ArrayList<>(16)).add(importTemplateProcessor));
                    }
                    // Assigned only after filling, so readers never see a half-built map; with no
                    // beans an empty map is stored and the context is not queried again.
                    processorsMap = built;
                }
            }
        }
    }

}
