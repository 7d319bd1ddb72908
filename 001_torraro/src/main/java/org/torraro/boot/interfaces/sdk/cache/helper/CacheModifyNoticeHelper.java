/*
 * Static entry points for clearing invoke caches, either directly in this JVM or by sending change
 * notices through the notice handler. The handler and the cache properties are fetched lazily from
 * the Spring context on first use, so these methods need the context to be up. deleteCache and
 * sendCacheModifyNoticeAfterCheck act only when caching is enabled. checkServletRequest and
 * createCacheName support the handler implementation's gating and bean lookup.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.infra.utils.NetworkUtils;
import org.torraro.boot.interfaces.sdk.cache.handler.InterfaceCacheModifyNoticeHandler;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 缓存刷新协助工具类
 * 提供公共方法，实现缓存刷新通知。
 * helper层级方法外部可调
 *
 */
public class CacheModifyNoticeHelper {

    /**
     * Private constructor, since every member is static.
     */
    private CacheModifyNoticeHelper() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheModifyNoticeHelper.class);

    /**
     * volatile lets the double-checked lazy lookups below publish the bean reference so that other
     * threads see it fully assigned.
     */
    private volatile static InterfaceCacheModifyNoticeHandler noticeHandler;

    private volatile static InvokeCacheProperties invokeCacheProperties;

    public static InterfaceCacheModifyNoticeHandler getNoticeHandler() {
        if (noticeHandler == null) {
            synchronized (CacheModifyNoticeHelper.class) {
                if (noticeHandler == null) {
                    noticeHandler = ApplicationContextHelper.getContext().getBean(InterfaceCacheModifyNoticeHandler.class);
                }
            }
        }
        return noticeHandler;
    }

    public static InvokeCacheProperties getCacheProperties() {
        if (invokeCacheProperties == null) {
            // Double-checked like getNoticeHandler, but the lock is taken on
            // InterfaceServerCacheHelper's class object rather than on this class.
            synchronized (InterfaceServerCacheHelper.class) {
                if (invokeCacheProperties == null) {
                    invokeCacheProperties = ApplicationContextHelper.getContext().getBean(InvokeCacheProperties.class);
                }
            }
        }
        return invokeCacheProperties;
    }

    /**
     * 删除缓存
     * @param redisKey 完整的缓存key
     * @param cacheName 缓存名称
     */
    public static void deleteCache(RedisKey redisKey, String cacheName) {
        // Clears only when caching is enabled. Any failure after this check, including the handler
        // lookup, is logged and swallowed.
        if (Boolean.TRUE.equals(getCacheProperties().isEnable())) {
            try {
                InterfaceCacheModifyNoticeHandler cacheHandler = getNoticeHandler();
                LOGGER.debug("==> try to delete cache,cache key is 【{}】", redisKey);
                if (Objects.nonNull(cacheHandler)) {
                    // A plain RedisKey is wrapped as an HshRedisKey with an empty hash key, so the
                    // handler's single hash-based delete path applies to it.
                    if (redisKey instanceof HshRedisKey) {
                        cacheHandler.deleteCache((HshRedisKey) redisKey, cacheName);
                    } else {
                        // 非hash类型的key，以空的hash key包装
                        cacheHandler.deleteCache(new HshRedisKey(redisKey.getDb(), redisKey.getKey(), ""), cacheName);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("==> Failed to delete the cache directly: 【{}】", redisKey, e);
            }
        }
    }

    /**
     * 发送缓存刷新通知
     * @param redisKey redis key
     * @param cacheName 缓存名称
     */
    public static void sendCacheModifyNotice(RedisKey redisKey, String cacheName) {
        // No enable check here; the handler implementation applies its own enable, clear-cache and
        // request-thread checks.
        getNoticeHandler().sendCacheModifyNotice(redisKey, cacheName);
    }

    public static void sendCacheModifyNoticeAfterCheck(RedisKey redisKey, String cacheName) {
        // Checks the enable flag before the handler is looked up, so a disabled setup never
        // fetches the handler bean.
        if (Boolean.TRUE.equals(getCacheProperties().isEnable())) {
            getNoticeHandler().sendCacheModifyNotice(redisKey, cacheName);
        }
    }

    /**
     * 发送所有缓存刷新通知
     * @param cacheName 缓存名称
     */
    public static void sendAllCacheModifyNotice(String cacheName) {
        getNoticeHandler().sendAllCacheModifyNotice(cacheName);
    }

    /**
     * 检查是否是 servletRequest 线程
     * @return true = servletRequest thread, false otherWise
     */
    public static Boolean checkServletRequest() {
        // RequestContextHolder keeps attributes per thread. A thread without bound attributes gets
        // null here and returns false, which makes the handler skip sending the notice.
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (Objects.nonNull(attrs)) {
            LOGGER.debug("==> cache modify request from [{}]", NetworkUtils.getIpAddress(((ServletRequestAttributes) attrs).getRequest()));
        } else {
            LOGGER.debug("==> cache modify request from a thread, stop to send notice");
        }
        return Objects.nonNull(attrs);
    }

    /**
     * Example: AUTH_CONFIG becomes authConfig, then authConfigCache. The suffix is added only if
     * the camel-cased name does not already end with Cache, ignoring case.
     */
    public static String createCacheName(String cacheEnumName) {
        return StringUtils.appendIfMissingIgnoreCase(CaseUtils.toCamelCase(cacheEnumName,
                false, '_'), "Cache");
    }
}
