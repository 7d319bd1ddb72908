package org.torraro.boot.interfaces.sdk.cache.handler;

import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;

/**
 * 提供给接口服务监听缓存清理的服务，对所有缓存执行清除操作
 *
 */
public interface InterfaceCacheModifyNoticeHandler {

    /**
     * 删除本地JVM的缓存
     * @param redisKey redis缓存的key
     * @param cacheName 缓存名称
     */
    void deleteCache(HshRedisKey redisKey, String cacheName);

    /**
     * 删除本地JVM对应的缓存
     * @param cacheName 缓存名称
     */
    void deleteAllCache(String cacheName);

    /**
     * 由本服务发送缓存变更通知
     * @param redisKey 缓存变更的KEY
     * @param cacheName 对应的缓存名称
     */
    void sendCacheModifyNotice(RedisKey redisKey, String cacheName);

    /**
     * 由本服务发送所有缓存变更通知
     * @param cacheName 缓存名称
     */
    void sendAllCacheModifyNotice(String cacheName);
}
