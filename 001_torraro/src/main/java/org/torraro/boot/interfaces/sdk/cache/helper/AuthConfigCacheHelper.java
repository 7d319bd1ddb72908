/*
 * Stores, removes and reads interface authorization settings that are held as hash entries in the
 * interface Redis database. The Redis key is built from tenant and server, plus the interface code
 * below server level, and the hash field from the auth level and its value. The static writers
 * hand the resulting HshRedisKey to RedisCacheHelper under the AUTH_CONFIG cache name. The
 * instance readers go through LambdaUtils.cacheFirstLoad with the local authConfigCache bean and
 * load from Redis.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.exception.CommonException;

import java.util.Map;

import javax.annotation.Resource;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.auth.InterfaceAuthLevel;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class AuthConfigCacheHelper {

    @Resource
    private InvokeCacheProperties invokeCacheProperties;

    /**
     * createCacheName maps AUTH_CONFIG to authConfigCache, which is the same bean name the notice
     * handler registers for that cache.
     */
    @Resource
    private Cache<Object, Object> authConfigCache;

    /**
     * Static, so callers need no bean. The cache name passed on is the enum constant's name,
     * AUTH_CONFIG.
     */
    public static void cacheAuthConfig(Long tenantId, String serverCode, String interfaceCode,
                                       InterfaceAuthLevel authLevel, String authLevelValue, Object value) {
        String key = buildInterfaceAuthKey(tenantId, serverCode, interfaceCode, authLevel);
        String hshKey = buildInterfaceAuthMapKey(authLevel, authLevelValue);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hshKey)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InvokeCacheConfiguration.InterfaceInvokeCacheEnum.AUTH_CONFIG.name());
    }

    public static void delAuthConfig(Long tenantId, String serverCode, String interfaceCode,
                                       InterfaceAuthLevel authLevel, String authLevelValue) {
        String key = buildInterfaceAuthKey(tenantId, serverCode, interfaceCode, authLevel);
        String hshKey = buildInterfaceAuthMapKey(authLevel, authLevelValue);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(key)
            .hshKey(hshKey)
            .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InvokeCacheConfiguration.InterfaceInvokeCacheEnum.AUTH_CONFIG.name());
    }

    public <T> T  fetchAuthConfig(Long tenantId, String serverCode, String interfaceCode,
                                  InterfaceAuthLevel authLevel, String authLevelValue, Class<T> result) {
        String key = buildInterfaceAuthKey(tenantId, serverCode, interfaceCode, authLevel);
        String hshKey = buildInterfaceAuthMapKey(authLevel, authLevelValue);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hshKey)
                .buildHshRedisKey();
        // The enable flag, the key and authConfigCache are passed to cacheFirstLoad. Its loader
        // reads the hash entry from Redis as the requested type and passes null for the two
        // remaining arguments.
        T cacheAuth = LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(),
                hshRedisKey,
                authConfigCache, () -> {
                    return RedisCacheHelper.doFetch(hshRedisKey, result, null, null);
        });
        if (cacheAuth == null) {
            return null;
        }
        // The caller gets a new T, built with its no-arg constructor and filled by a shallow
        // property copy, so nested objects are still shared with the cached value. Reflection
        // failures are wrapped in CommonException.
        try {
            T authData = result.newInstance();
            BeanUtils.copyProperties(cacheAuth, authData);
            return authData;
        } catch (Exception e) {
            throw new CommonException(e);
        }
    }

    public Map<String, String>  fetchAllAuthConfig(Long tenantId, String serverCode, String interfaceCode) {
        // Builds the interface-level key inline, without the null assertions in
        // buildInterfaceAuthKey, and pairs it with the fixed hash key AUTH:. The loader returns a
        // map of String values.
        String key = "hitf:config:AUTH:" + tenantId + ":" + serverCode + ":" + interfaceCode;
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey("AUTH:")
                .buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(),
                hshRedisKey,
                authConfigCache, () -> {
                    return RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null);
        });
    }

    /**
     * Example: tenant 1 and server S1 at SERVER level give hitf:config:AUTH:1:S1, while any other
     * level with interface I1 gives hitf:config:AUTH:1:S1:I1. A null server or interface code
     * makes Assert.notNull throw IllegalArgumentException, and a null tenant appears as the text
     * null.
     */
    public static String buildInterfaceAuthKey(Long tenantId, String serverCode, String interfaceCode, InterfaceAuthLevel authLevel) {
        if (InterfaceAuthLevel.SERVER.equals(authLevel)) {
            Assert.notNull(serverCode, "error.data_invalid");
            return "hitf:config:AUTH:" + tenantId + ":" + serverCode;
        } else {
            Assert.notNull(serverCode, "error.data_invalid");
            Assert.notNull(interfaceCode, "error.data_invalid");
            return "hitf:config:AUTH:" + tenantId + ":" + serverCode + ":" + interfaceCode;
        }
    }

    /**
     * Joins the level's string form and the value with a colon; a null value gives a field that
     * ends in null.
     */
    public static String buildInterfaceAuthMapKey(InterfaceAuthLevel authLevel, String authLevelValue) {
        return authLevel+":"+authLevelValue;
    }
}
