package org.torraro.boot.customize.service;

import java.util.List;

import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.dto.UnitMetaData;

/**
 * 定制化元数据: units, their fields and the tenants' configuration of them. Every call hands out new objects,
 * which the caller may change.
 */
public interface CustomizeMetaDataService {

    CustomizeConfig getUnitConfig(Long tenantId, String unitCode);

    /**
     * @return the search-bar filter configuration of the unit, or null
     */
    CustomizeConfig getUnitFilterConfig(String unitCode);

    UnitMetaData getUnitMetaData(String unitCode);

    List<ConfigField> getConfigFields(String unitCode, Long tenantId);

    /**
     * @return the tenant's fields that the unit itself does not have
     */
    List<ConfigField> getConfigExtendFields(String unitCode, Long tenantId);

    List<UnitField> getUnitFields(String unitCode);

    ModelMetaData getModelMetaData(String modelCode);
}
