package org.torraro.boot.interfaces.sdk.cache.notice;

import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;

/**
 * 接口缓存变更通知发布者: 通知其他服务实例清除本地缓存
 */
public interface InterfaceCacheModifyNoticePublisher {

    /**
     * 通知删除指定key的本地缓存
     *
     * @param redisKey  缓存变更的key
     * @param cacheName 缓存名称
     */
    void cacheDelete(RedisKey redisKey, String cacheName);

    /**
     * 通知删除指定缓存的全部本地缓存
     *
     * @param cacheName 缓存名称
     */
    void allCacheDelete(String cacheName);
}
