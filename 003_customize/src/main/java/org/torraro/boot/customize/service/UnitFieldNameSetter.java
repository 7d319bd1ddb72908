package org.torraro.boot.customize.service;

import java.util.Map;

import org.torraro.boot.customize.dto.BaseField;

/**
 * 字段名称设置: fills the display name (fieldName) of unit and tenant fields, keyed by field code.
 */
public interface UnitFieldNameSetter {

    void setFieldNameForConfig(Map<String, BaseField> platformFields, Map<String, BaseField> tenantFields, Long tenantId);
}
