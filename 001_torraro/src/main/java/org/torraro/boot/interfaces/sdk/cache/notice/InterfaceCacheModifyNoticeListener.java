/*
 * Spring component that implements the publisher interface by acting on each notice locally. Every
 * call is handed straight to the injected InterfaceCacheModifyNoticeHandler, which does the
 * clearing. A single-key notice is first turned into a hash key so the handler sees one key type.
 */
package org.torraro.boot.interfaces.sdk.cache.notice;

import org.torraro.boot.interfaces.sdk.cache.handler.InterfaceCacheModifyNoticeHandler;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;
import org.springframework.stereotype.Component;

/**
 * 接收其他服务实例发布的缓存变更通知, 清除本实例的本地缓存
 */
@Component
public class InterfaceCacheModifyNoticeListener implements InterfaceCacheModifyNoticePublisher {

    private final InterfaceCacheModifyNoticeHandler noticeHandler;

    public InterfaceCacheModifyNoticeListener(InterfaceCacheModifyNoticeHandler noticeHandler) {
        this.noticeHandler = noticeHandler;
    }

    /**
     * A key without a hash field is wrapped with an empty one, so the whole hash's entry is dropped.
     */
    @Override
    public void cacheDelete(RedisKey redisKey, String cacheName) {
        // A key that is already a HshRedisKey is passed on unchanged; any other key keeps its db
        // and key. A null redisKey throws NullPointerException at getDb.
        HshRedisKey hshRedisKey = redisKey instanceof HshRedisKey ? (HshRedisKey) redisKey
                : new HshRedisKey(redisKey.getDb(), redisKey.getKey(), "");
        noticeHandler.deleteCache(hshRedisKey, cacheName);
    }

    @Override
    public void allCacheDelete(String cacheName) {
        noticeHandler.deleteAllCache(cacheName);
    }
}
