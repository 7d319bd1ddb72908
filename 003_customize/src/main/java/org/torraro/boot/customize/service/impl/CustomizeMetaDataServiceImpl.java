/*
 * Serves the metadata interface from three sources: unit metadata and the unit and tenant field
 * hashes come from Redis with the platform database selected for each read, tenant unit
 * configuration comes from one remote call whose JSON body maps unit codes to configurations, and
 * models come from the adapter with the signed-in user's tenant. getConfigExtendFields builds on
 * two of the other methods, comparing tenant field codes against unit field codes. The instance
 * keeps no state beyond its four collaborators, so calls can run in any order.
 */
package org.torraro.boot.customize.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.dto.UnitMetaData;
import org.torraro.boot.customize.feign.HpfmCustomizeRemoteService;
import org.torraro.boot.customize.modeler.CustomizeModelAdapter;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;

/**
 * 定制化元数据服务: units and their fields from the platform's Redis database, the tenants' unit configuration from
 * the platform service (a JSON object from unit code to configuration), models from the model adapter.
 */
public class CustomizeMetaDataServiceImpl implements CustomizeMetaDataService {

    private final RedisHelper redisHelper;
    private final HpfmCustomizeRemoteService customizeRemoteService;
    private final ObjectMapper objectMapper;
    /**
     * Looked up through the provider on every model request, so the adapter bean is resolved only
     * when getModelMetaData actually runs.
     */
    private final ObjectProvider<CustomizeModelAdapter> modelAdapter;

    public CustomizeMetaDataServiceImpl(RedisHelper redisHelper, HpfmCustomizeRemoteService customizeRemoteService,
                                        ObjectMapper objectMapper, ObjectProvider<CustomizeModelAdapter> modelAdapter) {
        this.redisHelper = redisHelper;
        this.customizeRemoteService = customizeRemoteService;
        this.objectMapper = objectMapper;
        this.modelAdapter = modelAdapter;
    }

    @Override
    public CustomizeConfig getUnitConfig(Long tenantId, String unitCode) {
        // The remote call accepts an array of unit codes, but only one is sent here, and its entry
        // is picked out of the returned map below.
        ResponseEntity<String> response = customizeRemoteService.uiCustomize(tenantId, new String[]{unitCode});
        // A missing response, a non-2xx status or a blank body all give null rather than an error,
        // so callers must treat null as "no configuration".
        if (response == null || !response.getStatusCode().is2xxSuccessful() || !StringUtils.hasText(response.getBody())) {
            return null;
        }
        try {
            // Jackson reads the body as an object keyed by unit code; a body without this unit's
            // key makes get return null.
            Map<String, CustomizeConfig> configs = objectMapper.readValue(response.getBody(),
                    new TypeReference<Map<String, CustomizeConfig>>() {});
            return configs.get(unitCode);
        } catch (IOException e) {
            // Only a body that is present but not readable as that map raises an error, made
            // unchecked and carrying the unit code in its message.
            throw new IllegalStateException("ui-customize of " + unitCode + " unreadable", e);
        }
    }

    /**
     * No filter configuration is kept apart from the unit's here.
     */
    @Override
    public CustomizeConfig getUnitFilterConfig(String unitCode) {
        return null;
    }

    @Override
    public UnitMetaData getUnitMetaData(String unitCode) {
        // The unit code is the hash field, and the read runs through SafeRedisHelper.execute with
        // the platform database number rather than the helper's current one.
        String json = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                () -> redisHelper.hshGet(UnitMetaData.cacheKey(), unitCode));
        return redisHelper.fromJson(json, UnitMetaData.class);
    }

    @Override
    public List<ConfigField> getConfigFields(String unitCode, Long tenantId) {
        // The tenant field hash is keyed by tenant, then unit; e.g. tenant 3001 and unit CUSZ.GRID
        // read hpfm:ui-customize-modeler:config:field:3001:CUSZ.GRID.
        return readAll("hpfm:ui-customize-modeler:config:field:" + tenantId + ":" + unitCode, ConfigField.class);
    }

    @Override
    public List<ConfigField> getConfigExtendFields(String unitCode, Long tenantId) {
        // The unit's codes go into a set first so each tenant field costs one lookup; e.g. unit
        // fields {status, companyId, remark} and tenant fields {status, attr1} leave only attr1.
        Set<String> unitFieldCodes = getUnitFields(unitCode).stream().map(UnitField::fieldCode).collect(Collectors.toSet());
        return getConfigFields(unitCode, tenantId).stream().filter(field -> !unitFieldCodes.contains(field.fieldCode()))
                .collect(Collectors.toList());
    }

    @Override
    public List<UnitField> getUnitFields(String unitCode) {
        return readAll("hpfm:ui-customize-modeler:unit:field:" + unitCode, UnitField.class);
    }

    @Override
    public ModelMetaData getModelMetaData(String modelCode) {
        // With no signed-in user the adapter receives a null tenant.
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        return modelAdapter.getObject().getModel(modelCode, userDetails == null ? null : userDetails.getTenantId());
    }

    /**
     * The hash's values, leaving out the "NILL" placeholder of an empty configuration.
     */
    private <T> List<T> readAll(String key, Class<T> type) {
        // The whole hash is read in one call with the platform database selected.
        Map<String, String> values = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                () -> redisHelper.hshGetAll(key));
        // Each value equal to the NILL marker is dropped before parsing, so a hash holding only
        // that marker yields an empty list; list order follows the map Redis returns.
        return values.values().stream().filter(value -> !"NILL".equals(value))
                .map(value -> redisHelper.fromJson(value, type)).collect(Collectors.toList());
    }
}
