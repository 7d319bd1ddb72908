/*
 * Holds per-thread customization state in ThreadLocals: an ignore flag, a translate-ignore flag,
 * the SQL interceptor context, a search bar context, a LOV search context and a set of SQL ids
 * marked as customized, each reached through static accessors. It also caches multi-language table
 * metadata loaded from a Redis key. State stays on the thread until removed. clearAll removes the
 * SQL id set and the three contexts, while the two flags are cleared only by ignore's finally and
 * by resetTranslateIgnore. executeWithCustomize, ignore and the two transfer methods set state
 * before running a callback and undo it in a finally block.
 */
package org.torraro.boot.customize.util;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.dto.MultiLanguageTable;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;
import org.torraro.boot.customize.interceptor.LovSearchContext;
import org.torraro.boot.customize.interceptor.ParentContext;
import org.torraro.boot.customize.interceptor.SearchBarContext;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.torraro.core.util.CacheWrapper;

/**
 * 定制化辅助类
 *
 */
public class CustomizeHelper {

    /**
     * Set to true only inside ignore and read through isIgnore; an unset value reads as false.
     */
    protected static final ThreadLocal<Boolean> LOCAL_IGNORE = new ThreadLocal<>();
    protected static final ThreadLocal<Boolean> TRANSLATE_IGNORE = new ThreadLocal<>();
    protected static final ThreadLocal<CustomizeSQLInterceptorContext> customizeSQLInterceptorContext = new ThreadLocal<>();
    protected static final ThreadLocal<SearchBarContext> SEARCH_BAR_CONTEXT = new ThreadLocal<>();
    protected static final ThreadLocal<LovSearchContext> lovContext = new ThreadLocal<>();
    /**
     * Per-thread set of SQL ids recorded by addCustomizeSqlId, created on the first non-blank add.
     */
    private static final ThreadLocal<Set<String>> CUSTOMIZE_SQL_ID = new ThreadLocal<>();
    private static CustomizeClient customizeClient = null;
    /**
     * 多语言表 metadata ，用于判断 表，字段是不是多语言表
     */
    private static final CacheWrapper.AsyncFallBackReturnLastOneCache<String, Optional<Map<String, MultiLanguageTable>>>
            MULTI_LANGUAGE_TABLE_METADATA = new CacheWrapper.AsyncFallBackReturnLastOneCache<>(
            build -> build.expireAfterWrite(1, TimeUnit.HOURS).initialCapacity(8));

    /**
     * Fetches the RedisHelper bean from the Spring context on each call, then delegates to the
     * overload below.
     */
    public static Map<String, MultiLanguageTable> getMultiLanguageTableMetadata() {
        RedisHelper redisHelper = ApplicationContextHelper.getContext().getBean(RedisHelper.class);
        return getMultiLanguageTableMetadata(redisHelper);
    }
    public static Map<String, MultiLanguageTable> getMultiLanguageTableMetadata(RedisHelper redisHelper) {
        // The same string serves as both cache key and Redis key. The loader reads it from the
        // platform Redis database through SafeRedisHelper, parses a JSON list and keys it by base
        // table, keeping the first entry when two share a base table. A missing or empty value
        // loads an empty map rather than failing.
        Optional<Map<String, MultiLanguageTable>> stringMultiLanguageTableMap = MULTI_LANGUAGE_TABLE_METADATA.
                get("hpfm:ui-customize-modeler:multi-lang-table:meta-data", () -> {
                    String metadata = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                            () -> redisHelper.strGet("hpfm:ui-customize-modeler:multi-lang-table:meta-data"));
                    if (!StringUtils.isEmpty(metadata)) {
                        return Optional.of(redisHelper.fromJsonList(metadata, MultiLanguageTable.class).stream().collect(Collectors.toMap(MultiLanguageTable::getBaseTable, v -> v, (k1, k2) -> k1)));
                    }
                    return Optional.of(Collections.emptyMap());
                });
        // Treats a null or empty Optional from the cache as no metadata and returns an empty map.
        if (stringMultiLanguageTableMap != null && stringMultiLanguageTableMap.isPresent()) {
            return stringMultiLanguageTableMap.get();
        }
        return Collections.emptyMap();
    }

    public static boolean isMultiLanguageColumn(RedisHelper redisHelper, String tableName, String columnCode) {
        // Both the table name and the column code are lower-cased before the lookup, so metadata
        // is matched in lower case. For example, ("SYS_USER", "REAL_NAME") is true only if the
        // entry for "sys_user" lists "real_name". A null table name throws NullPointerException.
        tableName = tableName.toLowerCase();
        if (getMultiLanguageTableMetadata(redisHelper).containsKey(tableName)) {
            Set<String> columns = getMultiLanguageTableMetadata(redisHelper).get(tableName).getColumns();
            if (CollectionUtils.isNotEmpty(columns) && columns.contains(columnCode.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取当前的SQL拦截器上下文
     *
     * @return 上下文
     */
    public static CustomizeSQLInterceptorContext getInterceptorContext() {
        return customizeSQLInterceptorContext.get();
    }

    public static boolean hasCustomize(String sqlId) {
        // Returns false for a blank id, or when this thread has no ids recorded.
        if (StringUtils.isNotBlank(sqlId) && CollectionUtils.isNotEmpty(CUSTOMIZE_SQL_ID.get())) {
            return CUSTOMIZE_SQL_ID.get().contains(sqlId);
        } else {
            return false;
        }
    }

    /**
     * A blank id adds nothing; if the thread had no set, null is stored again and hasCustomize
     * stays false.
     */
    public static void addCustomizeSqlId(String sqlId) {
        Set<String> sqlIdSet = CUSTOMIZE_SQL_ID.get();
        if (StringUtils.isNotBlank(sqlId)) {
            if (null == sqlIdSet) {
                sqlIdSet = new HashSet<>();
            }
            sqlIdSet.add(sqlId);
        }
        CUSTOMIZE_SQL_ID.set(sqlIdSet);
    }

    public static void clearCustomizeSqlId() {
        CUSTOMIZE_SQL_ID.remove();
    }

    public static <E> E executeWithCustomize(Functional<E> function, String... unitCodes) {
        // The previous context is saved so that nested calls restore it. The finally removes
        // whatever is current, then puts oldContext back, or leaves the slot empty if there was
        // none. With no unit codes, or when the client returns null, the callback runs under the
        // existing context.
        CustomizeSQLInterceptorContext oldContext = customizeSQLInterceptorContext.get();
        try {
            if (ArrayUtils.isNotEmpty(unitCodes)) {
                Set<String> unitCode = new HashSet<>();
                unitCode.addAll(Arrays.asList(unitCodes));
                CustomizeSQLInterceptorContext context = getCustomizeClient().getAttributeContext(unitCode);
                if (context != null) {
                    customizeSQLInterceptorContext.set(context);
                }
            }
            return function.execute();
        } finally {
            customizeSQLInterceptorContext.remove();
            if (oldContext != null) {
                customizeSQLInterceptorContext.set(oldContext);
            }
        }
    }

    /**
     * Looked up from the Spring context on first use and reused afterwards.
     */
    protected static CustomizeClient getCustomizeClient() {
        if (customizeClient == null) {
            customizeClient = ApplicationContextHelper.getContext().getBean(CustomizeClient.class);
        }
        return customizeClient;
    }


    /**
     * The finally removes the flag rather than restoring an earlier value. So after a nested
     * ignore returns, the rest of the outer callback sees isIgnore() as false.
     */
    public static <E> E ignore(Functional<E> function) {
        try {
            LOCAL_IGNORE.set(true);
            return function.execute();
        } finally {
            clear();
        }
    }

    /**
     * An unset flag reads as false. A flag set by translateIgnore stays on the thread until
     * resetTranslateIgnore is called.
     */
    public static Boolean isTranslateIgnore() {
        if (TRANSLATE_IGNORE.get() != null) {
            return TRANSLATE_IGNORE.get();
        }
        return false;
    }


    public static void translateIgnore() {
        TRANSLATE_IGNORE.set(true);
    }


    public static void resetTranslateIgnore() {
        if (TRANSLATE_IGNORE.get() != null) {
            TRANSLATE_IGNORE.remove();
        }
    }

    public static Boolean isIgnore() {
        if (LOCAL_IGNORE.get() != null) {
            return LOCAL_IGNORE.get();
        }
        return false;
    }

    protected static void clear() {
        if (LOCAL_IGNORE.get() != null) {
            LOCAL_IGNORE.remove();
        }
    }

    /**
     * 设置SQL拦截器上下文
     *
     * @param interceptorContext 上下文
     */
    public static void setCustomizeSQLInterceptorContext(CustomizeSQLInterceptorContext interceptorContext) {
        customizeSQLInterceptorContext.set(interceptorContext);
    }

    /**
     * 删除拦截器上下文
     */
    public static void removeCustomizeSQLInterceptorContext() {
        customizeSQLInterceptorContext.remove();
    }


    public static void clearSearchBarContext() {
        SEARCH_BAR_CONTEXT.remove();
    }

    public static void setSearchBarContext(SearchBarContext searchBarContext) {
        SEARCH_BAR_CONTEXT.set(searchBarContext);
    }

    public static SearchBarContext getSearchBarContext() {
        return SEARCH_BAR_CONTEXT.get();
    }

    /**
     * This and the search bar helpers that follow do nothing when the thread has no search bar
     * context, or when the argument is blank or empty.
     */
    public static void addSearchBarIgnoreField(String fieldName) {
        if (StringUtils.isBlank(fieldName) || Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return;
        }
        SEARCH_BAR_CONTEXT.get().getIgnoreField().add(fieldName);
    }

    public static void setSearchBarIgnoreField(Set<String> ignoreFieldSet) {
        if (CollectionUtils.isEmpty(ignoreFieldSet) || Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return;
        }
        SEARCH_BAR_CONTEXT.get().getIgnoreField().addAll(ignoreFieldSet);
    }

    public static void removeSearchBarIgnoreField(String fieldName) {
        if (StringUtils.isBlank(fieldName) || Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return;
        }
        SEARCH_BAR_CONTEXT.get().getIgnoreField().remove(fieldName);
    }

    /**
     * Returns an empty set when there is no context, and otherwise the set the context returns
     * from getIgnoreField.
     */
    public static Set<String> getSearchBarIgnoreField() {
        if (Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return Collections.emptySet();
        }
        return SEARCH_BAR_CONTEXT.get().getIgnoreField();
    }

    public static void clearSearchBarIgnoreField() {
        if (Objects.nonNull(SEARCH_BAR_CONTEXT.get())) {
            SEARCH_BAR_CONTEXT.get().getIgnoreField().clear();
        }
    }

    public static void addSearchBarIgnoreSqlId4Order(String sqlId) {
        if (StringUtils.isBlank(sqlId) || Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return;
        }
        SEARCH_BAR_CONTEXT.get().getIgnoreSqlId().add(sqlId);
    }

    public static void addSearchBarIgnoreSqlId4Order(Set<String> sqlIdSet) {
        if (CollectionUtils.isEmpty(sqlIdSet) || Objects.isNull(SEARCH_BAR_CONTEXT.get())) {
            return;
        }
        SEARCH_BAR_CONTEXT.get().getIgnoreSqlId().addAll(sqlIdSet);
    }

    /**
     * Returns true only for a non-blank id, while a search bar context exists and that id has not
     * been added through addSearchBarIgnoreSqlId4Order.
     */
    public static boolean shouldSpliceOrderBy(String sqlId) {

        if (StringUtils.isBlank(sqlId) || Objects.isNull(SEARCH_BAR_CONTEXT.get()) || SEARCH_BAR_CONTEXT.get().getIgnoreSqlId().contains(sqlId)) {
            return false;
        }
        return true;
    }

    public static void markSubSelectFlag4SearchBar(boolean isSubSelect) {
        if (Objects.nonNull(SEARCH_BAR_CONTEXT.get())) {
            SEARCH_BAR_CONTEXT.get().setSubSelect(isSubSelect);
        }
    }


    public static void setLovSearchContext(LovSearchContext lovSearchContext) {
        lovContext.set(lovSearchContext);
    }

    public static LovSearchContext getLovSearchContext() {
        return lovContext.get();
    }

    public static void clearLovSearchContext() {
        lovContext.remove();
    }

    /**
     * 此方法用于外部调用，比如调用完自定义单元之后最后调用此方法即可
     */
    public static void clearAll() {
        clearCustomizeSqlId();
        clearLovSearchContext();
        clearSearchBarContext();
        removeCustomizeSQLInterceptorContext();
    }

    /**
     * Null-safe, so callers can pass a context the thread may not have.
     */
    public static void setTransferParamFlag(ParentContext context, boolean flag) {
        if (Objects.nonNull(context)) {
            context.setTransferParamFlag(flag);
        }
    }

    /**
     * Sets the search bar context's transfer flag only while the callback runs, then sets it to
     * false rather than back to any earlier value. Without a search bar context, the callback
     * still runs.
     */
    public static void transferParam4SearchBar(CuszParamTransfer transfer) {
        try {
            if (Objects.nonNull(getSearchBarContext())) {
                getSearchBarContext().setTransferParamFlag(true);
            }
            transfer.transfer();
        } finally {
            if (Objects.nonNull(getSearchBarContext())) {
                getSearchBarContext().setTransferParamFlag(false);
            }
        }
    }

    /**
     * 转换自定义中的参数,主要针对需要动态条件带入场景
     *
     * @param transferMode {@link CuszParamTransferMode}
     * @param transfer     {@link CuszParamTransfer}
     */
    public static void transferCuszParam(CuszParamTransferMode transferMode, CuszParamTransfer transfer) {
        // ALL sets the flag on both contexts, ONLY_SEARCH_BAR only on the search bar context, and
        // EXCLUDE_SEARCH_BAR only on the interceptor context. A null mode runs the callback with
        // no flag changed, yet the finally still sets both flags to false, as it does for every
        // mode.
        try {
            // 如果没有传递此参数则,默认转换
            if (Objects.isNull(transferMode)) {
                transfer.transfer();
                return;
            }
            // 设置是否需要转换
            switch (transferMode) {
                case ALL:
                    setTransferParamFlag(getInterceptorContext(), true);
                    setTransferParamFlag(getSearchBarContext(), true);
                    break;
                case ONLY_SEARCH_BAR:
                    setTransferParamFlag(getSearchBarContext(), true);
                    break;
                case EXCLUDE_SEARCH_BAR:
                    setTransferParamFlag(getInterceptorContext(), true);
                    break;
            }
            transfer.transfer();
        } finally {
            setTransferParamFlag(getInterceptorContext(), false);
            setTransferParamFlag(getSearchBarContext(), false);
        }
    }


    /**
     * Callback type that lets executeWithCustomize and ignore return the wrapped result.
     */
    @FunctionalInterface
    public interface Functional<E> {
        E execute();
    }

    /**
     * Callback run by the transfer methods while the chosen transfer flags are set.
     */
    @FunctionalInterface
    public interface CuszParamTransfer {
        /**
         * 执行自定义参数转换
         */
        void transfer();
    }
}
