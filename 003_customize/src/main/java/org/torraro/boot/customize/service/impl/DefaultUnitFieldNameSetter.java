package org.torraro.boot.customize.service.impl;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.dto.BaseField;
import org.torraro.boot.customize.service.UnitFieldNameSetter;
import org.torraro.core.helper.LanguageHelper;

/**
 * Names each field by its fieldNameType: the customised, model or extension name, else its translation in the
 * current language. A tenant field without a name takes the name of the unit field with its code.
 */
public class DefaultUnitFieldNameSetter implements UnitFieldNameSetter {

    @Override
    public void setFieldNameForConfig(Map<String, BaseField> platformFields, Map<String, BaseField> tenantFields, Long tenantId) {
        String language = LanguageHelper.language();
        platformFields.values().forEach(field -> field.setFieldName(fieldName(field, language)));
        tenantFields.forEach((code, field) -> {
            String name = fieldName(field, language);
            if (StringUtils.isBlank(name) && platformFields.containsKey(code)) {
                name = platformFields.get(code).getFieldName();
            }
            field.setFieldName(name);
        });
    }

    private String fieldName(BaseField field, String language) {
        if (field.isCustomizeTypeFieldName()) {
            return field.getCuszFieldName();
        }
        if (field.isModelTypeFieldName()) {
            return field.getModelFieldName();
        }
        if (field.isExtendTypeFieldName()) {
            return field.getExtendFieldName();
        }
        return field.getFieldNameFromTls(language);
    }
}
