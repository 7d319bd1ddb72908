/*
 * Holds the same per-request LOV collection as CustomizeAttributeContext: field-to-code and
 * code-to-values maps, plus a cache of LovDTOs. It adds a cache of LOV view definitions keyed by
 * LOV code and a per-field Integer map named fieldEncrypt. Callers fill fields with addLovField,
 * fetched definitions with addLov and addLovView, and read everything back through the getters,
 * which return the live maps.
 */
package org.torraro.boot.customize.interceptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.boot.platform.lov.dto.LovViewDTO;

/**
 * @description 单次请求上下文（只用来收集LOV字段）
 */
public class CustomizeAttributeTranslateContext {
    private Long tenantId;
    private String[] unitCodes;
    private Map<String, Set<String>> lovParam = new HashMap<>(16);
    private Map<String, String> fieldMap = new HashMap<>(16);
    private Map<String, LovDTO> lovCache = new HashMap<>(16);
    private Map<String, LovViewDTO> lovViewCache = new HashMap<>(16);
    /**
     * Has no adder or setter, so entries reach it only by writing into the map that
     * getFieldEncrypt returns.
     */
    private Map<String, Integer> fieldEncrypt = new HashMap<>(16);

    public Map<String, Integer> getFieldEncrypt() {
        return fieldEncrypt;
    }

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

    /**
     * Unlike addLov, this checks nothing: a null view is stored, and a later view for the same
     * code replaces the earlier one.
     */
    public void addLovView(String lovCode, LovViewDTO lovView) {
        lovViewCache.put(lovCode, lovView);
    }

    public Map<String, LovViewDTO> getLovViewCache() {
        return lovViewCache;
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
     * A field keeps only its most recent LOV code. Values collapse per code, so ("a","1","X") and
     * ("b","1","X") leave lovParam {X=[1]}.
     */
    public void addLovField(String fieldName, String fieldValue, String lovCode) {
        fieldMap.put(fieldName, lovCode);
        Set<String> paramList = lovParam.computeIfAbsent(lovCode, key -> new HashSet<>());
        paramList.add(fieldValue);
    }

    /**
     * The DTO's own LOV code is the key, so a null DTO is skipped rather than dereferenced.
     */
    public void addLov(LovDTO lovDTO) {
        if (lovDTO == null) {
            return;
        }
        lovCache.put(lovDTO.getLovCode(), lovDTO);
    }
}
