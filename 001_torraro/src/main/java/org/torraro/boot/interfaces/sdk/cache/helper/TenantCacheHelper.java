/*
 * Caches tenant data as JSON in one shared Redis hash with one field per tenant number, and reads
 * it back as TenantVO with no database fallback.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.dto.TenantVO;
import org.torraro.common.TorraRoService;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 缓存帮助类
 * 租户缓存操作
 * </p>
 */
@Component
public class TenantCacheHelper {

    public TenantVO fetchTenantInfo(String tenantNum) {
        // Every tenant lands in the hash "hitf:tenant", because buildCacheKey ignores its
        // argument; tenant "T1" becomes the field "tenant_num:T1".
        String key = buildCacheKey(tenantNum);
        String hashKey = buildCacheHashKey(tenantNum);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hashKey)
                .buildHshRedisKey();

        // With a null supplier and consumer, a miss returns whatever doFetch decodes, with no
        // reload.
        return RedisCacheHelper.doFetch(hshRedisKey, TenantVO.class, null, null);
    }

    public void cacheTenant(String tenantNum, Object value) {
        String key = buildCacheKey(tenantNum);
        String hashKey = buildCacheHashKey(tenantNum);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hashKey)
                .buildHshRedisKey();
        // Passing the TENANT cache name also runs the local cache delete and the modify notice
        // after the Redis write.
        RedisCacheHelper.doCache(hshRedisKey, value, InvokeCacheConfiguration.InterfaceInvokeCacheEnum.TENANT.name());
    }

    private static String buildCacheKey(String tenantNum) {
        return "hitf:tenant";
    }

    private static String buildCacheHashKey(String tenantNum) {
        return "tenant_num:" + tenantNum;
    }
}
