/*
 * Brackets a data import with the customization SQL context. preProcessor collects the unit codes
 * of the template's pages, asks CustomizeClient for the matching CustomizeSQLInterceptorContext
 * and stores it through CustomizeHelper. postProcessor removes it again, so the two must run as a
 * pair around the import.
 */
package org.torraro.boot.customize.imported;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;
import org.torraro.boot.imported.domain.entity.TemplatePage;
import org.torraro.boot.imported.infra.execute.DataImportProcessor;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomizeDataImportPreProcessor implements DataImportProcessor {

    @Autowired
    private CustomizeClient customizeClient;

    @Override
    public void preProcessor(Template template, ImportContext importContext) {
        CustomUserDetails userDetails = importContext.getUserDetails();
        // An import without user details stores nothing, but postProcessor still removes the
        // context.
        if(userDetails == null){
            return;
        }
        List<TemplatePage> templatePageList = template.getTemplatePageList();
        // StringUtils.isEmpty drops only null and empty codes, so whitespace-only codes are still
        // sent; repeated codes collapse in the set.
        Set<String> unitCodes = templatePageList.stream().filter(templatePage -> !StringUtils.isEmpty(templatePage.getUnitCode())).map(TemplatePage::getUnitCode).collect(Collectors.toSet());
        CustomizeSQLInterceptorContext sqlInterceptorContext =  customizeClient.getAttributeContext(unitCodes);
        CustomizeHelper.setCustomizeSQLInterceptorContext(sqlInterceptorContext);
    }

    @Override
    public void postProcessor(Template template, ImportContext importContext) {
        CustomizeHelper.removeCustomizeSQLInterceptorContext();
    }
}
