/*
 * Carries, for one export, the unit's tenant field configuration, customised fields and unit
 * fields, together with the export DTO class and the search-bar unit codes. isCustomizeExport()
 * decides from the two tenant maps whether the export follows the customisation.
 */
package org.torraro.boot.customize.export;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfigField;
import org.torraro.boot.customize.dto.UnitField;

/**
 * 导出上下文: the unit's tenant field configuration, its customised fields and unit fields, the export DTO class and
 * the search-bar units of the export.
 */
public class ExportContext {
    private Map<String, ConfigField> allFields;
    private Map<String, CustomizeConfigField> extendFields;
    private Map<String, UnitField> unitFields;
    private Class<?> exportDtoClass;
    private String unitCode;
    /**
     * Units of the search bar, held apart from unitCode; may be null.
     */
    private Set<String> searchBarCodes;

    /**
     * True when the tenant has customised the unit.
     */
    public boolean isCustomizeExport() {
        // MapUtils.isNotEmpty treats null as empty, so the result is false when both maps are null
        // or empty. unitFields plays no part, so a context with only unit fields set gives false.
        return MapUtils.isNotEmpty(allFields) || MapUtils.isNotEmpty(extendFields);
    }

    public Map<String, ConfigField> getAllFields() {
        return allFields;
    }

    public void setAllFields(Map<String, ConfigField> allFields) {
        this.allFields = allFields;
    }

    public Map<String, CustomizeConfigField> getExtendFields() {
        return extendFields;
    }

    public void setExtendFields(Map<String, CustomizeConfigField> extendFields) {
        this.extendFields = extendFields;
    }

    public Map<String, UnitField> getUnitFields() {
        return unitFields;
    }

    public void setUnitFields(Map<String, UnitField> unitFields) {
        this.unitFields = unitFields;
    }

    public Class<?> getExportDtoClass() {
        return exportDtoClass;
    }

    public void setExportDtoClass(Class<?> exportDtoClass) {
        this.exportDtoClass = exportDtoClass;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public Set<String> getSearchBarCodes() {
        return searchBarCodes;
    }

    public void setSearchBarCodes(Set<String> searchBarCodes) {
        this.searchBarCodes = searchBarCodes;
    }
}
