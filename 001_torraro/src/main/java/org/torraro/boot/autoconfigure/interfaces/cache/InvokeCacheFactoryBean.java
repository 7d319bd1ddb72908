/*
 * Builds the Caffeine cache behind each cache bean definition that names this class, with size and
 * expiry taken from InvokeCacheProperties. Every such bean gets the same settings but its own
 * singleton cache.
 */
package org.torraro.boot.autoconfigure.interfaces.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Resource;

import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class InvokeCacheFactoryBean implements FactoryBean<Cache<Object, Object>> {
    @Resource
    private InvokeCacheProperties invokeCacheProperties;

    @Override
    @Nullable
    public Cache<Object, Object> getObject() {
        //默认读到缓存后，过期秒数
        Long expires = invokeCacheProperties.getExpireSecondsAfterWrite();
        // Missing or non-positive settings fall back to defaults: 86400 seconds after write,
        // initial capacity 64, and DEFAULT_MAXIMUM_SIZE (256) entries. For example, an expire
        // setting of 0 yields 86400.
        long reasonableExpires = Objects.isNull(expires) || expires <= 0 ? 86400 : expires;
        //默认缓存初始容量
        Long initialSize = invokeCacheProperties.getInitialSize();
        long reasonableInitialSize = Objects.isNull(initialSize) || initialSize <= 0 ? 64 : initialSize;
        //默认缓存最大容量
        Long maximumSize = invokeCacheProperties.getMaximumSize();
        long reasonableMaximumSize = Objects.isNull(maximumSize) || maximumSize <= 0 ? InvokeCacheConfiguration.DEFAULT_MAXIMUM_SIZE : maximumSize;
        Caffeine<Object, Object> caffeine =
                Caffeine.newBuilder().maximumSize(reasonableMaximumSize).expireAfterWrite(reasonableExpires, TimeUnit.SECONDS)
                        .initialCapacity((int) (reasonableInitialSize));
        // The loader returns null, so a loading get on a missing key returns null and stores
        // nothing. Entries appear only after an explicit put.
        return caffeine.build(new CacheLoader<Object, Object>() {
            @CheckForNull
            @Override
            public Object load(@Nonnull Object o) {
                return null;
            }
        });
    }

    @Nullable
    @Override
    public Class<?> getObjectType() {
        // The raw Cache type lets Spring match these beans when they are injected by type.
        return Cache.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
