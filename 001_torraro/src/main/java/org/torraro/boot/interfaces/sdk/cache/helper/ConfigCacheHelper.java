/*
 * Caches portal configuration values in Redis, one key per config code and tenant, with an
 * in-process Caffeine cache in front. getConfig reads through LambdaUtils.cacheFirstLoad; when
 * Redis holds no value, it loads the value from the operate service and writes it back through
 * cacheConfig.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import javax.annotation.Resource;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration.InterfaceInvokeCacheEnum;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.springframework.stereotype.Component;

/**
 *
 * 配置服务缓存助手
 *
 */
@Component
public class ConfigCacheHelper {

    /**
     * Filled with the config code, then the tenant id: code "X" and tenant 0 give
     * "hitf:portal-config:X.0".
     */
    public static final String KEY = "hitf:portal-config:%s.%s";


    @Resource
    private Cache<Object, Object> configCache;

    /**
     * Static and fetched lazily from the Spring context on first use; volatile lets the
     * double-checked lock in getCacheProperties show the assigned reference to other threads.
     */
    private static volatile InvokeCacheProperties invokeCacheProperties;

    private static InvokeCacheProperties getCacheProperties() {
        if (invokeCacheProperties == null) {
            synchronized (ConfigCacheHelper.class) {
                if (invokeCacheProperties == null) {
                    invokeCacheProperties = ApplicationContextHelper.getContext().getBean(InvokeCacheProperties.class);
                }
            }
        }
        return invokeCacheProperties;
    }

    public void cacheConfig(Long tenantId, String configCode, Object value) {
        RedisKey redisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, configCode, tenantId)
                .buildRedisKey();
        RedisCacheHelper.doCache(redisKey, value, InterfaceInvokeCacheEnum.CONFIG.name());
    }

    public String getConfig(Long tenantId, String configCode) {
        RedisKey redisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY, configCode, tenantId)
                .buildRedisKey();

        // Read on the calling thread before the lambda is built, so the loader uses this instance.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // The loader queries getBasicConfig and writes back through cacheConfig with the same
        // tenant and code, which keeps the written key equal to the key read here.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(),
                redisKey, this.configCache,
                () -> RedisCacheHelper.doFetchToStr(redisKey,
                        () -> supportInstance.getBasicConfig(tenantId, configCode),
                        obj -> cacheConfig(tenantId, configCode, obj)));
    }
}
