/*
 * Caches composite-interface configuration in Redis hashes, one hash per interface id, whose
 * fields hold the application (APP:), its instances (INST:) and per-instance invoke data
 * (INVOKE:). The static cache and delete methods build the hash name and field through
 * KeyBuilderHelper and pass them to RedisCacheHelper with the matching InterfaceInvokeCacheEnum
 * name, so they run without this bean. The fetch methods are instance methods because they also
 * use the injected Caffeine cache of their category, reading through LambdaUtils.cacheFirstLoad
 * with a Redis loader. getAllAppConfig reads the whole hash and, through its loader callback,
 * refills the application and instance fields from the database.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration.InterfaceInvokeCacheEnum;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.dto.ApplicationDTO;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.redis.RedisHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *
 * {@link Interface#CATEGORY_COMPOSITE}分类接口缓存服务助手
 *
 */
@Component
public class CompositeCacheHelper {
    /**
     * Redis hash name, one per interface: interfaceId 7 gives "hitf:config:COMPOSITE:7", and the
     * APP, INST and INVOKE fields for that interface all live in this one hash.
     */
    public static final String KEY = "hitf:config:COMPOSITE:%s";

    /**
     * Field patterns inside the interface hash; the APP field is filled with the interface id
     * itself (APP:7), while the INST and INVOKE fields take the instance interface id.
     */
    public static final String APP_MAP_KEY = "APP:%s";
    public static final String INST_MAP_KEY = "INST:%s";
    public static final String INVOKE_MAP_KEY = "INVOKE:%s";

    private static final Logger logger = LoggerFactory.getLogger(CompositeCacheHelper.class);
    @Resource
    private InvokeCacheProperties invokeCacheProperties;
    /**
     * One Caffeine cache per category, so app, instance and invoke lookups are held apart in
     * process and never collide.
     */
    @Resource
    private Cache<Object, Object> interfaceCompositeAppCache;
    @Resource
    private Cache<Object, Object> interfaceCompositeAppInstanceCache;
    @Resource
    private Cache<Object, Object> interfaceCompositeAppInvokeCache;
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Must build the same hash name and field as fetchApp and delApp, or the value lands where no
     * reader looks.
     */
    public static void cacheApp(Long interfaceId, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(APP_MAP_KEY, interfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP.name());
    }

    public static void delApp(Long interfaceId) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(APP_MAP_KEY, interfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP.name());
    }

    public <T> T fetchApp(Long interfaceId, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(APP_MAP_KEY, interfaceId)
                .buildHshRedisKey();

        // Both trailing doFetch arguments are null, so this path supplies no database query; the
        // field is expected to be written by cacheApp, including the refill done in
        // getAllAppConfig.
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(),
                hshRedisKey, this.interfaceCompositeAppCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    public static void cacheInst(Long interfaceId, Long instInterfaceId, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INST_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP_INSTANCE.name());
    }

    public static void delInst(Long interfaceId, Long instInterfaceId) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INST_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP_INSTANCE.name());
    }

    /**
     * Same lookup as fetchApp, but the field is keyed by the instance interface id and the
     * instance Caffeine cache is used.
     */
    public <T> T fetchInst(Long interfaceId, Long instInterfaceId, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INST_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();

        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(),
                hshRedisKey, this.interfaceCompositeAppInstanceCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * No hash field is set, so the key addresses the whole interface hash and the result maps
     * field names to their stored strings.
     */
    public static Map<String, String> getAllAppConfig(Long interfaceId) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .buildHshRedisKey();

        // The operate service is read here, before the callback is built, and captured by the
        // lambda.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        return RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, redisKey -> {
            // Looked up from the Spring context because this method is static and cannot reach
            // injected fields.
            RedisHelper redisHelper = ApplicationContextHelper.getContext().getBean(RedisHelper.class);
            // 若缓存未命中，查询数据表，结构如下: 应用 -> 应用实例
            Map<String, String> dbResult = supportInstance
                    .queryApplication(BaseConstants.DEFAULT_TENANT_ID, interfaceId);
            // An empty or null result writes nothing. Otherwise only the first field starting with
            // "APP" that the key set yields is cached as the application, and every field starting
            // with "INST" is cached under the instance id read from its parsed ApplicationInstDTO,
            // not from the field name; INVOKE fields are ignored.
            if (MapUtils.isNotEmpty(dbResult)) {
                dbResult.keySet().stream().filter(item -> item.startsWith("APP"))
                        .map(item -> redisHelper.fromJson(dbResult.get(item), ApplicationDTO.class))
                        .findFirst().ifPresent(application -> cacheApp(interfaceId, application));
                dbResult.keySet().stream().filter(item -> item.startsWith("INST"))
                        .map(item -> redisHelper.fromJson(dbResult.get(item), ApplicationInstDTO.class))
                        .forEach(inst -> cacheInst(interfaceId, inst.getInstInterfaceId(), inst));
            }
        });
    }

    public static void cacheInvoke(Long interfaceId, Long instInterfaceId, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INVOKE_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP_INVOKE.name());
    }

    /**
     * Reads the INVOKE field of the instance through its own Caffeine cache; as in fetchApp, no
     * database query is supplied.
     */
    public <T> T fetchInvoke(Long interfaceId, Long instInterfaceId, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INVOKE_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();

        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(),
                hshRedisKey, this.interfaceCompositeAppInvokeCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    public static void delInvoke(Long interfaceId, Long instInterfaceId) {
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, interfaceId)
                .hshKey(INVOKE_MAP_KEY, instInterfaceId)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP_INVOKE.name());
    }

    /**
     * Gives the same text as INVOKE_MAP_KEY filled with the id, e.g. 12 gives "INVOKE:12", ready
     * to pass to deleteAllInvoke.
     */
    public static String buildCompositeInvokeMapKey(Long instInterfaceId) {
        return "INVOKE:" + instInterfaceId;
    }

    /**
     * Each string is used as the hash field as is, with no formatting, so callers pass complete
     * fields such as those from buildCompositeInvokeMapKey; calling with no strings deletes
     * nothing.
     */
    public static void deleteAllInvoke(Long interfaceId, String... mapKeys) {
        for (String key : mapKeys) {
            HshRedisKey hshRedisKey = KeyBuilderHelper
                    .create(TorraRoService.Interface.REDIS_DB)
                    .key(KEY, interfaceId)
                    .hshKey(key)
                    .buildHshRedisKey();
            RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_COMPOSITE_APP_INVOKE.name());
        }
    }
}
