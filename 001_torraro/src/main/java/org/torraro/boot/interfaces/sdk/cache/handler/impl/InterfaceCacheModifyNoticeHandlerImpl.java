/*
 * Keeps a static registry of the Caffeine caches named by the interface invoke-cache enum and
 * handles both halves of cache invalidation. When the application is ready, onApplicationEvent
 * fills INVOKE_CACHE_MAP by turning each declared field name of that enum into a bean name and
 * fetching that bean. deleteCache and deleteAllCache later convert a cache name the same way
 * through CacheModifyNoticeHelper.createCacheName and drop local entries. The send methods instead
 * pass the change to the optional publisher, but only when clearing and caching are both switched
 * on and the call runs on a thread that has request attributes.
 */
package org.torraro.boot.interfaces.sdk.cache.handler.impl;

import com.github.benmanes.caffeine.cache.Cache;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.cache.handler.InterfaceCacheModifyNoticeHandler;
import org.torraro.boot.interfaces.sdk.cache.helper.CacheModifyNoticeHelper;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;
import org.torraro.boot.interfaces.sdk.cache.notice.InterfaceCacheModifyNoticePublisher;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 方法内部使用
 *
 */
@Component
public class InterfaceCacheModifyNoticeHandlerImpl implements ApplicationListener<ApplicationReadyEvent>,
        InterfaceCacheModifyNoticeHandler {

    private static final Logger logger = LoggerFactory.getLogger(InterfaceCacheModifyNoticeHandlerImpl.class);

    /**
     * 缓存集合
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Cache<Object, Object>> INVOKE_CACHE_MAP = new ConcurrentHashMap<>();

    /**
     * Supplies the enable and clear-cache switches that the send methods check, and the flag that
     * gates the debug log in the listener.
     */
    @Autowired
    private InvokeCacheProperties invokeCacheProperties;

    /**
     * Optional bean. The send methods call it only after their checks pass, and any exception from
     * the call is caught and logged.
     */
    @Autowired(required = false)
    private InterfaceCacheModifyNoticePublisher noticePublisher;

    /**
     * 收集调用缓存的Cache对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onApplicationEvent(ApplicationReadyEvent event) {
        ConfigurableApplicationContext applicationContext = event.getApplicationContext();

        // Scans this package for implementations of CacheEntry. The filter below keeps only enum
        // types to which InterfaceInvokeCacheEnum can be assigned, and that enum itself passes.
        Reflections reflections = new Reflections("org.torraro.boot.autoconfigure.interfaces");
        Set<Class<? extends InvokeCacheConfiguration.CacheEntry>> cacheables = reflections.getSubTypesOf(InvokeCacheConfiguration.CacheEntry.class);
        for (Class<?> cacheable : cacheables) {
            if (cacheable.isEnum() && cacheable.isAssignableFrom(InvokeCacheConfiguration.InterfaceInvokeCacheEnum.class)) {
                // getDeclaredFields returns every field the enum declares, including its
                // constants, and each field's name becomes a bean name.
                Field[] cacheEntries = cacheable.getDeclaredFields();
                for (Field cacheEntry : cacheEntries) {
                    // Example: a field AUTH_CONFIG is camel-cased on underscores to authConfig,
                    // then becomes authConfigCache because it lacks the Cache suffix.
                    // createCacheName performs the same conversion for lookups, so the two must
                    // stay in step.
                    String beanName = StringUtils.appendIfMissingIgnoreCase(CaseUtils.toCamelCase(cacheEntry.getName(),
                            false, '_'), "Cache");
                    // The map is static and concurrent, so every instance shares it, and it stays
                    // empty until this event runs, so deletes before then find no cache. Spring's
                    // getBean throws if no bean has this name, which ends the scan.
                    INVOKE_CACHE_MAP.put(beanName,  (Cache<Object, Object>) applicationContext.getBean(beanName));
                    // Only the debug log depends on the enable flag; caches are registered either
                    // way.
                    if (invokeCacheProperties.isEnable()) {
                        logger.debug("collect invoke cache , cache name is [{}], cache object is [{}]", beanName, applicationContext.getBean(beanName));
                    }
                }
            }
        }
    }

    @Override
    public void sendCacheModifyNotice(RedisKey redisKey, String cacheName) {
        // Because clearCache is read as a Boolean and compared with TRUE, null counts as off. The
        // servlet check skips threads that have no request attributes. Any exception is logged
        // here, so the caller's data update is never interrupted by a failed notice.
        try {
            // 开启缓存，并且判断当前线程能否使用servletRequest
            if (Boolean.TRUE.equals(invokeCacheProperties.getClearCache()) && invokeCacheProperties.isEnable()
                    && Boolean.TRUE.equals(CacheModifyNoticeHelper.checkServletRequest())) {
                // 将数据同步到服务实例
                logger.debug("==> ready to send cache modify notice");
                noticePublisher.cacheDelete(redisKey, cacheName);
            }
        } catch (Exception e) {
            logger.error("send cache modify notice has error: ", e);
        }
    }

    @Override
    public void sendAllCacheModifyNotice(String cacheName) {
        // Same gate and error handling as sendCacheModifyNotice, but it asks the publisher to
        // clear a whole cache rather than one key.
        try {
            // 开启缓存，并且判断当前线程能否使用servletRequest
            if (Boolean.TRUE.equals(invokeCacheProperties.getClearCache()) && invokeCacheProperties.isEnable()
                    && Boolean.TRUE.equals(CacheModifyNoticeHelper.checkServletRequest())) {
                // 将数据同步到服务实例
                logger.debug("==> ready to send all cache modify notice");
                noticePublisher.allCacheDelete(cacheName);
            }
        } catch (Exception e) {
            logger.error("send cache modify notice has error: ", e);
        }
    }

    /**
     * 删除缓存，本地缓存
     * @param hshRedisKey 缓存的key
     * @param cacheName 缓存名称
     */
    @SuppressWarnings("unchecked")
    @Override
    public void deleteCache(HshRedisKey hshRedisKey, String cacheName) {
        logger.debug("==> The interface cache modify message was listened for, redis key: [{}], cache name : [{}]", hshRedisKey, cacheName);
        // Converts the enum-style name into the bean name used as the map key, so it has to match
        // the conversion done when the map was filled.
        String cacheBeanName = CacheModifyNoticeHelper.createCacheName(cacheName);
        logger.debug("==> try to find cache bean using name : [{}]", cacheBeanName);
        Cache<Object, Object> cache = INVOKE_CACHE_MAP.get(cacheBeanName);
        // An unknown or not yet registered cache is logged as an error, and the call returns
        // without deleting anything.
        if (Objects.isNull(cache)) {
            logger.error("==> cache has NULL value , please check cache :[{}]", cacheName);
            return;
        }
        // Both identity forms the key exposes, getIdentityKey() and identityKey(), are invalidated
        // below, so an entry stored under either form is dropped. Caffeine's invalidate does
        // nothing for a key that is absent.
        String identityKey = hshRedisKey.identityKey();
        logger.debug("==> delete cache using hashKey: [{}], redis key: [{}]", hshRedisKey.getIdentityKey(), identityKey);
        // 根据hsh-key删除缓存
        cache.invalidate(hshRedisKey.getIdentityKey());
        cache.invalidate(hshRedisKey.identityKey());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteAllCache(String cacheName) {
        String cacheBeanName = CacheModifyNoticeHelper.createCacheName(cacheName);
        logger.debug("==> try to find cache bean using name : [{}]", cacheBeanName);
        Cache<Object, Object> cache = INVOKE_CACHE_MAP.get(cacheBeanName);
        // Unlike deleteCache, an unknown name is ignored here without logging an error.
        if (Objects.nonNull(cache)) {
            logger.debug("==> delete all cache, cache name : [{}]", cacheBeanName);
            cache.invalidateAll();
        }
    }
}
