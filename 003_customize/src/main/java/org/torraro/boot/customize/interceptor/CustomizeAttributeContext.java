/*
 * Collects, for one request, which fields carry LOV-coded values and which LOV definitions have
 * been fetched. addLovField records a field's LOV code and groups the field's value under that
 * code. addLov caches fetched LovDTOs by their own LOV code.
 */
package org.torraro.boot.customize.interceptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.torraro.boot.platform.lov.dto.LovDTO;

/**
 * @description 单次请求上下文（只用来收集LOV字段）
 */
public class CustomizeAttributeContext {
    private Long tenantId;
    private String[] unitCodes;
    /**
     * Keyed by LOV code; each set gathers the distinct field values seen for that code. The setter
     * replaces the map, and later addLovField calls write into the new one.
     */
    private Map<String, Set<String>> lovParam = new HashMap<>(16);
    private Map<String, String> fieldMap = new HashMap<>(16);
    private Map<String, LovDTO> lovCache = new HashMap<>(16);

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Map<String, Set<String>> getLovParam() {
        return lovParam;
    }

    public void setLovParam(Map<String, Set<String>> lovParam) {
        this.lovParam = lovParam;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public Map<String, LovDTO> getLovCache() {
        return lovCache;
    }

    public void setFieldMap(Map<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public String[] getUnitCodes() {
        return unitCodes;
    }

    public void setUnitCodes(String[] unitCodes) {
        this.unitCodes = unitCodes;
    }

    /**
     * A field name maps to one LOV code, so re-adding a field overwrites its code. Values are
     * deduplicated per code: adding ("status","A","S1") twice and then ("type","A","S1") leaves
     * fieldMap {status=S1, type=S1} and lovParam {S1=[A]}.
     */
    public void addLovField(String fieldName, String fieldValue, String lovCode) {
        fieldMap.put(fieldName, lovCode);
        Set<String> paramList = lovParam.computeIfAbsent(lovCode, key -> new HashSet<>());
        paramList.add(fieldValue);
    }

    /**
     * A null DTO is ignored. A second DTO with the same LOV code replaces the first.
     */
    public void addLov(LovDTO lovDTO) {
        if (lovDTO == null) {
            return;
        }
        lovCache.put(lovDTO.getLovCode(), lovDTO);
    }
}
