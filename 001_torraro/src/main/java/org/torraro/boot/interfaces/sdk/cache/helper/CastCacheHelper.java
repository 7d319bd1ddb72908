/*
 * Stores, reads and evicts value-mapping configuration in one Redis hash per tenant and cast code.
 * Each entry sits under a field whose prefix marks its kind: cast line, mapping target or
 * expression rule. Static cache and flush methods build the hash key and field with the build*
 * methods, then hand both to RedisCacheHelper with the name of the matching local cache group.
 * Instance fetch methods pass the same key, an injected Caffeine cache and the enable flag to
 * LambdaUtils.cacheFirstLoad, with a loader that reads that single field from Redis. The fetchAll
 * and flushAll methods instead read the whole hash, select fields by prefix and parse each JSON
 * value.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineExprConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineValConfigVO;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.springframework.stereotype.Component;

/**
 * 头数据缓存助手类
 */
@Component
public class CastCacheHelper {

    /**
     * Its enable flag is passed to every single-entry fetch, together with one of the three
     * Caffeine caches below.
     */
    @Resource
    private InvokeCacheProperties invokeCacheProperties;
    /**
     * Local caches, one per kind of entry: cast lines, mapping targets and expression rules. Each
     * single-entry fetch passes only the cache that matches its kind.
     */
    @Resource
    private Cache<Object, Object> interfacePmValueLineCache;
    @Resource
    private Cache<Object, Object> interfacePmValueDataCache;
    @Resource
    private Cache<Object, Object> interfacePmValueExprCache;

    // 防止每次都getBean
    private static volatile RedisHelper redisHelper;

    /**
     * Static methods cannot use injected fields, so the helper is looked up from the application
     * context on first use and then kept. The second null check inside the lock stops two threads
     * that both saw null from looking it up twice. Volatile makes the stored reference visible to
     * threads that skip the lock. The application context must be ready by the first call.
     */
    public static RedisHelper loadRedisHelper() {
        if (redisHelper == null) {
            synchronized (CastCacheHelper.class) {
                if (redisHelper == null) {
                    redisHelper = ApplicationContextHelper.getContext().getBean(RedisHelper.class);
                }
            }
        }
        return redisHelper;
    }

    /**
     * 数据结构: hitf:config:CAST:{tenantId}:{castCode},这是一个Map结构,使用castCode直接取
     */
    public static Map<String, String> fetchAllCastConfig(Long tenantId, String castCode) {
        // Example: tenant 7 and cast code C1 give the key hitf:config:CAST:7:C1.
        String key = buildCastCacheKey(tenantId, castCode);
        // No field is set, so the key addresses the whole hash, and every field comes back as a
        // string-to-string map whose values the callers parse as JSON.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key).buildHshRedisKey();
        return RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null);
    }

    /*
     * 映射转换规则头
     */

    public static void cacheCastLine(Long tenantId, String castCode, String castLevel,
        Long castLineId, Object value) {
        String key = buildCastCacheKey(tenantId, castCode);
        // The field includes the level, so the same line id under two different levels is stored
        // as two separate entries.
        String hashKey = buildCastLineCacheHashKey(castLevel, castLineId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        // The entry is written with the line cache group name, the same name flushCastLine passes
        // when removing it.
        RedisCacheHelper.doCache(hshRedisKey, value,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE.name());
    }

    public ValueMappingLineConfigVO fetchCastLine(Long tenantId, String castCode, String castLevel,
        Long castLineId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastLineCacheHashKey(castLevel, castLineId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        // The loader reads only this one field and maps it to ValueMappingLineConfigVO. The same
        // key object is handed to cacheFirstLoad together with the line cache.
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfacePmValueLineCache,
            () -> RedisCacheHelper.doFetch(hshRedisKey, ValueMappingLineConfigVO.class, null, null));
    }

    public static void flushCastLine(Long tenantId, String castCode, String castLevel,
        Long castLineId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastLineCacheHashKey(castLevel, castLineId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        // Deletes only this field; other lines, targets and rules in the same hash stay in place.
        RedisCacheHelper.delCache(hshRedisKey,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE.name());
    }

    public static void flushAllCastLine(Long tenantId, String castCode, String castLevel) {
        // Reads every field once and deletes matching entries one at a time instead of dropping
        // the whole key, so mapping targets and expression rules stored in the same hash are kept.
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            // This prefix has no trailing colon, so any field beginning with cast_line matches,
            // whatever level it was stored under.
            if (StringUtils.startsWith(cacheEntry.getKey(), "cast_line")) {
                ValueMappingLineConfigVO castLineDTO =
                    loadRedisHelper().fromJson(cacheEntry.getValue(), ValueMappingLineConfigVO.class);
                // Values that parse to null are skipped, because their id is needed to rebuild the
                // field.
                if (Objects.nonNull(castLineDTO)) {
                    String key = buildCastCacheKey(tenantId, castCode);
                    // The field to delete is rebuilt from the castLevel argument and the id parsed
                    // from the JSON. Example: argument HEAD and parsed id 12 give
                    // cast_line:HEAD:12.
                    String hashKey = buildCastLineCacheHashKey(castLevel, castLineDTO.getCastLineId());
                    HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                        .key(key).hshKey(hashKey).buildHshRedisKey();
                    RedisCacheHelper.delCache(hshRedisKey,
                        InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE.name());
                }
            }
        }
    }

    public List<ValueMappingLineConfigVO> fetchAllCastLineByCastCode(Long tenantId, String castCode) {
        List<ValueMappingLineConfigVO> result = new ArrayList<>();
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            // Lines of every level are collected in the map's iteration order. Each value goes
            // through fromJson with no null check, so the list holds whatever that call returns.
            if (StringUtils.startsWith(cacheEntry.getKey(), "cast_line")) {
                result.add(loadRedisHelper().fromJson(cacheEntry.getValue(),
                    ValueMappingLineConfigVO.class));
            }
        }
        return result;
    }

    /*
     * 映射转换配置
     */
    /**
     * 变量数据
     */
    public static void cacheMappingTarget(Long tenantId, String castCode, Long mappingTargetId,
        Object value) {
        String key = buildCastCacheKey(tenantId, castCode);
        // Mapping targets are keyed by id alone, with no level. Example: id 30 gives
        // mapping_target:30.
        String hashKey = buildCastMappingTargetCacheHashKey(mappingTargetId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_DATA.name());
    }

    public ValueMappingLineValConfigVO fetchMappingTarget(Long tenantId, String castCode,
        Long mappingTargetId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastMappingTargetCacheHashKey(mappingTargetId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        // Same lookup path as fetchCastLine, but with the data cache and
        // ValueMappingLineValConfigVO as the result type.
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfacePmValueDataCache, () -> RedisCacheHelper.doFetch(hshRedisKey,
                ValueMappingLineValConfigVO.class, null, null));
    }

    public static void flushMappingTarget(Long tenantId, String castCode, Long mappingTargetId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastMappingTargetCacheHashKey(mappingTargetId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_DATA.name());
    }

    /**
     * Same scan-and-delete pattern as flushAllCastLine, here for fields starting with
     * mapping_target. Each field is rebuilt from the parsed target id.
     */
    public static void flushAllMappingTarget(Long tenantId, String castCode) {
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            if (StringUtils.startsWith(cacheEntry.getKey(), "mapping_target")) {
                ValueMappingLineValConfigVO dataMappingTargetDTO = loadRedisHelper()
                    .fromJson(cacheEntry.getValue(), ValueMappingLineValConfigVO.class);
                if (Objects.nonNull(dataMappingTargetDTO)) {
                    String key = buildCastCacheKey(tenantId, castCode);
                    String hashKey =
                        buildCastMappingTargetCacheHashKey(dataMappingTargetDTO.getMappingTargetId());
                    HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                        .key(key).hshKey(hashKey).buildHshRedisKey();
                    RedisCacheHelper.delCache(hshRedisKey,
                        InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_DATA.name());
                }
            }
        }
    }

    public List<ValueMappingLineValConfigVO> fetchAllDataMappingTarget(Long tenantId, String castCode,
        Long castLineId) {
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        // The prefix keeps the trailing colon, matching the form built by
        // buildCastMappingTargetCacheHashKey.
        String hshKey = "mapping_target:";
        List<ValueMappingLineValConfigVO> result = new ArrayList<>();
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            if (StringUtils.startsWith(cacheEntry.getKey(), hshKey)) {
                result.add(loadRedisHelper().fromJson(cacheEntry.getValue(),
                    ValueMappingLineValConfigVO.class));
            }
        }
        // The hash holds targets for every cast line under one cast code, so they are narrowed to
        // one line here. Objects.equals lets a null castLineId match targets whose line id is also
        // null.
        return result.stream().filter(dmt -> Objects.equals(dmt.getCastLineId(), castLineId))
            .collect(Collectors.toList());
    }

    /**
     * 表达式规则
     */
    public static void cacheExprRule(Long tenantId, String castCode, Long exprRuleId, Object value) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastExprRuleCacheHashKey(exprRuleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_EXPR.name());
    }

    /**
     * Same lookup path as fetchCastLine, but with the expression cache and
     * ValueMappingLineExprConfigVO as the result type.
     */
    public ValueMappingLineExprConfigVO fetchExprRule(Long tenantId, String castCode,
        Long exprRuleId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastExprRuleCacheHashKey(exprRuleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfacePmValueExprCache, () -> RedisCacheHelper.doFetch(hshRedisKey,
                ValueMappingLineExprConfigVO.class, null, null));
    }

    public static void flushExprRule(Long tenantId, String castCode, Long exprRuleId) {
        String key = buildCastCacheKey(tenantId, castCode);
        String hashKey = buildCastExprRuleCacheHashKey(exprRuleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB).key(key)
            .hshKey(hashKey).buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_EXPR.name());
    }

    /**
     * Same scan-and-delete pattern as flushAllCastLine, here for fields starting with expr_rule.
     * Each field is rebuilt from the parsed rule id.
     */
    public static void flushAllExprRule(Long tenantId, String castCode) {
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            if (StringUtils.startsWith(cacheEntry.getKey(), "expr_rule")) {
                ValueMappingLineExprConfigVO exprRuleDTO = loadRedisHelper()
                    .fromJson(cacheEntry.getValue(), ValueMappingLineExprConfigVO.class);
                if (Objects.nonNull(exprRuleDTO)) {
                    String key = buildCastCacheKey(tenantId, castCode);
                    String hashKey = buildCastExprRuleCacheHashKey(exprRuleDTO.getExprRuleId());
                    HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                        .key(key).hshKey(hashKey).buildHshRedisKey();
                    RedisCacheHelper.delCache(hshRedisKey,
                        InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_EXPR.name());
                }
            }
        }
    }

    public List<ValueMappingLineExprConfigVO> fetchAllExprRule(Long tenantId, String castCode,
        Long castLineId) {
        Map<String, String> cacheMap = fetchAllCastConfig(tenantId, castCode);
        String hshKey = "expr_rule:";
        List<ValueMappingLineExprConfigVO> result = new ArrayList<>();
        for (Map.Entry<String, String> cacheEntry : cacheMap.entrySet()) {
            if (StringUtils.startsWith(cacheEntry.getKey(), hshKey)) {
                result.add(loadRedisHelper().fromJson(cacheEntry.getValue(),
                    ValueMappingLineExprConfigVO.class));
            }
        }
        // Rules of every cast line under this cast code are read, then kept only where the line id
        // equals castLineId; a null argument matches null ids.
        return result.stream().filter(er -> Objects.equals(er.getCastLineId(), castLineId))
            .collect(Collectors.toList());
    }

    /**
     * Every method uses this key, so all entries of one tenant and cast code land in one hash.
     * Null arguments become the text null through string concatenation.
     */
    public static String buildCastCacheKey(Long tenantId, String castCode) {
        return "hitf:config:CAST:" + tenantId + ":" + castCode;
    }

    /**
     * Example: level HEAD and id 12 give cast_line:HEAD:12.
     */
    public static String buildCastLineCacheHashKey(String castLevel, Long castLineId) {
        return "cast_line:" + castLevel + ":" + castLineId;
    }

    public static String buildCastMappingTargetCacheHashKey(Long mappingTargetId) {
        return "mapping_target:" + mappingTargetId;
    }

    public static String buildCastMappingSourceCacheHashKey(Long mappingSourceId) {
        return "mapping_source:" + mappingSourceId;
    }

    /**
     * Example: id 5 gives expr_rule:5, the prefix that fetchAllExprRule and flushAllExprRule scan
     * for.
     */
    public static String buildCastExprRuleCacheHashKey(Long exprRuleId) {
        return "expr_rule:" + exprRuleId;
    }

}
