/*
 * Per-request state for the SQL interceptor. It holds the unit configurations that apply, a lazily
 * filled cache of model metadata, and flags keyed by SQL id that mark count-SQL parsing. The
 * filter stores one instance per request through CustomizeHelper.
 */
package org.torraro.boot.customize.interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.dto.ModelMetaData;
import org.torraro.boot.customize.service.CustomizeMetaDataService;

public class CustomizeSQLInterceptorContext extends ParentContext {

    public static String CONTEXT_KEY="_customize_sql_interceptor_context";

    private List<UnitConfigContext> configContexts = new ArrayList<>(1);

    private Map<String, ModelMetaData> modelMetaDataMap = new HashMap<>(4);

    private Map<String, Boolean> filterCountSqlParseFlag = new HashMap<>(4);

    public List<UnitConfigContext> getConfigContexts() {
        return configContexts;
    }

    public void addConfigContext(UnitConfigContext configContext) {
        this.configContexts.add(configContext);
    }

    /**
     * Loads each model code's metadata at most once per context. If the service returns null,
     * HashMap.computeIfAbsent stores nothing, so the next call asks the service again.
     */
    public ModelMetaData getModelMetaData(String modelCode, CustomizeMetaDataService dataService) {
        return modelMetaDataMap.computeIfAbsent(modelCode, key -> dataService.getModelMetaData(modelCode));
    }

    /**
     * Flags are only ever stored as true, so presence of the key is what carries the meaning.
     */
    public void addFilterCountSqlParseFlag(String sqlId) {
        this.filterCountSqlParseFlag.put(sqlId, true);
    }

    public Map<String, Boolean> getFilterCountSqlParseFlag() {
        return filterCountSqlParseFlag;
    }

    /**
     * Blank ids such as "" or "  " are ignored rather than removed.
     */
    public void removeFilterCountSqlParseFlag(String sqlId) {
        if (StringUtils.isNotBlank(sqlId)) {
            this.filterCountSqlParseFlag.remove(sqlId);
        }
    }
}
