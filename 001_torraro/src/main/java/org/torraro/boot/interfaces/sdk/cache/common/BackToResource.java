package org.torraro.boot.interfaces.sdk.cache.common;

import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;

/**
 * 修改源数据之后，缓存需要更新修改后的数据
 *
 */
@FunctionalInterface
public interface BackToResource {

    /**
     * 刷新缓存
     * @param redisKey 缓存的KEY
     */
    void notifyRefreshCache(RedisKey redisKey);
}
