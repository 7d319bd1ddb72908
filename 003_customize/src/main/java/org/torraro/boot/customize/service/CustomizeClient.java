package org.torraro.boot.customize.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;

/**
 * 定制化客户端: reads the units' customisation of the current request and applies it to results and checks.
 */
public interface CustomizeClient {

    /**
     * @return the configuration of the first unit named by the request's customizeUnitCode, or null
     */
    CustomizeConfig getCustomizeConfig();

    CustomizeConfig getCustomizeConfig(String unitCode);

    List<CustomizeConfig> getAllCustomizeConfig();

    /**
     * @return the request's customizeTenantId when it is one of the user's tenants, else the user's tenant
     */
    Long getTenantId();

    /**
     * Writes the value-set fields' values and meanings of the request's units into the result.
     */
    Object translateResult(Object result);

    Object translateResult(Object result, String unitCode);

    /**
     * Throws error.cusz.field.not_null naming the required fields that have no value.
     *
     * @param unitCodeParamMap unit code to its object, or a collection of its objects
     */
    void validCustomizeField(Map<String, Object> unitCodeParamMap);

    void validCustomizeField(Map<String, Object> unitCodeParamMap, Map<String, ValidContext> validFunctionMap);

    /**
     * @return the SQL-interceptor context of the units, or null when none is customised
     */
    CustomizeSQLInterceptorContext getAttributeContext(Set<String> unitCodes);

    boolean isVisibleField(String unitCode, String fieldCode, Map<String, Object> unitCodeParamMap);

    List<ConfigField> getConfigFields(String unitCode, Long tenantId);

    List<ConfigField> getConfigExtendFields(String unitCode, Long tenantId);

    List<UnitField> getUnitFields(String unitCode);

    /**
     * @return the unit codes of the request's customizeUnitCode parameter
     */
    Set<String> getUnitCode();
}
