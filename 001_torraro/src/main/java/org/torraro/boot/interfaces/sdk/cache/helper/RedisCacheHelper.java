/*
 * Reads, writes and deletes Redis entries through the static redisHelperTemplate, running each
 * operation inside doExecute on the database number the key carries. An HshRedisKey selects
 * hash-field operations and any other RedisKey selects plain string operations. Values are stored
 * as JSON from toJson, except in the byte-array methods. Fetch methods can fall back to a caller's
 * loader or to a BackToResource refresh, and the cacheName overloads follow each Redis change with
 * CacheModifyNoticeHelper calls.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.sdk.cache.common.BackToResource;
import org.torraro.boot.interfaces.sdk.cache.common.RedisHelperTemplate;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * redis 数据操作接口
 **/
public class RedisCacheHelper {

    private final static Logger LOGGER = LoggerFactory.getLogger(RedisCacheHelper.class);

    private static RedisHelperTemplate redisHelperTemplate;

    static {
        // Only ApplicationContextHelper.asyncStaticSetter assigns this field in the code shown,
        // and every method below dereferences it.
        ApplicationContextHelper.asyncStaticSetter(RedisHelperTemplate.class, RedisCacheHelper.class, "redisHelperTemplate");
    }

    /**
     * 缓存
     * @param redisKey 缓存key
     * @param cacheValue 缓存值
     */
    public static void doCache(RedisKey redisKey, Object cacheValue) {
        redisKey.valid();
        // A HshRedisKey writes one field of the hash stored at getKey(), while any other RedisKey
        // overwrites the whole string value; either way the value is serialized with toJson first.
        redisHelperTemplate.doExecute(redisKey.getDb(), redisHelper -> {
            if (redisKey instanceof HshRedisKey) {
                HshRedisKey hshRedisKey = (HshRedisKey) redisKey;
                redisHelper.hshPut(hshRedisKey.getKey(), hshRedisKey.getHshKey(), redisHelper.toJson(cacheValue));
            }else {
                redisHelper.strSet(redisKey.getKey(), redisHelper.toJson(cacheValue));
            }
            return null;
        });
    }

    /**
     * 缓存
     * @param redisKey 缓存key
     * @param cacheValue 缓存值
     * @param cacheName 缓存名称, 参考 {@link org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration.InterfaceInvokeCacheEnum}
     */
    public static void doCache(RedisKey redisKey, Object cacheValue, String cacheName) {
        // The steps run in a fixed order: Redis write, then deleteCache, then
        // sendCacheModifyNotice. Nothing here catches exceptions, so a failure in an earlier step
        // skips the later ones.
        doCache(redisKey, cacheValue);

        CacheModifyNoticeHelper.deleteCache(redisKey, cacheName);

        CacheModifyNoticeHelper.sendCacheModifyNotice(redisKey, cacheName);
    }

    /**
     * 用于二进制缓存场景的hash缓存
     * @param hshRedisKey key
     * @param serial 二进制的值
     */
    public static void doCacheHshSerial(HshRedisKey hshRedisKey, byte[] serial) {
        // Stores the bytes as given, without toJson; doFetchHshSerial reads them back with the
        // matching hshGetSerial.
        hshRedisKey.valid();
        redisHelperTemplate.doExecute(hshRedisKey.getDb(), redisHelper -> {
            redisHelper.hshPutSerial(hshRedisKey.getKey(), hshRedisKey.getHshKey(), serial);
            return null;
        });
    }

    /**
     * The cached value is kept unless LambdaUtils.isNullOrEmpty judges it empty, in which case
     * dbValSupplier is called. A non-null loaded value replaces the result and is passed to
     * valCacheConsumer. If the supplier returns null, the empty cached value is returned
     * unchanged. A null supplier or consumer skips its step.
     */
    public static <T> T doFetch(RedisKey redisKey, Class<T> cls, Supplier<T> dbValSupplier, Consumer<T> valCacheConsumer) {
        T result = doFetch(redisKey, cls);
        if (LambdaUtils.isNullOrEmpty(result) && dbValSupplier != null) {
            T dbResult = dbValSupplier.get();
            if (Objects.nonNull(dbResult)) {
                result = dbResult;
                if (valCacheConsumer != null) {
                    valCacheConsumer.accept(dbResult);
                }
            }
        }
        return result;
    }

    /**
     * 获取hash缓存数据
     * @param hshRedisKey Key
     * @param hshValueResult hash对应的value类型
     * @return Map
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> doFetchHshMap(HshRedisKey hshRedisKey, Class<T> hshValueResult, BackToResource backToResource) {
        // 参数校验
        Assert.isTrue(StringUtils.isNotEmpty(hshRedisKey.getKey()), MessageAccessor.getMessage("error.redis_param_wrong").getDesc());
        // Only the outer key is asserted, not the hash field, because the whole hash is read.
        return redisHelperTemplate.doExecute(hshRedisKey.getDb(), redisHelper -> {
            Map<String, String> map = redisHelper.hshGetAll(hshRedisKey.getKey());
            // An empty or missing hash with a non-null backToResource triggers notifyRefreshCache
            // and exactly one more read, with no further retry.
            if (MapUtils.isEmpty(map) && backToResource != null) {
                backToResource.notifyRefreshCache(hshRedisKey);
                map = redisHelper.hshGetAll(hshRedisKey.getKey());
            }
            // For String.class the map read from Redis is returned without decoding; any other
            // type gets a new HashMap with each value passed through fromJson under the same field
            // name.
            if (hshValueResult == String.class) {
                return (Map<String, T>)map;
            }
            Map<String, T> convertMap = new HashMap<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                convertMap.put(entry.getKey(), redisHelper.fromJson(entry.getValue(), hshValueResult));
            }
            return convertMap;
        });
    }

    /**
     * 获取hash二进制的数据
     * @param hshRedisKey key
     * @return 二进制流
     */
    public static byte[] doFetchHshSerial(HshRedisKey hshRedisKey, BackToResource backToResource) {
        hshRedisKey.valid();
        return redisHelperTemplate.doExecute(hshRedisKey.getDb(), redisHelper -> {
            byte[] bs = redisHelper.hshGetSerial(hshRedisKey.getKey(), hshRedisKey.getHshKey());
            // The same single refresh-and-retry as doFetchHshMap; the second read is returned even
            // if it is still empty.
            if (ArrayUtils.isEmpty(bs) && backToResource != null) {
                backToResource.notifyRefreshCache(hshRedisKey);
                bs = redisHelper.hshGetSerial(hshRedisKey.getKey(), hshRedisKey.getHshKey());
            }
            return bs;
        });
    }

    /**
     * For an HshRedisKey only its one field is removed and the other fields of the hash stay; any
     * other key is deleted whole.
     */
    public static void delCache(RedisKey redisKey) {
        redisKey.valid();
        redisHelperTemplate.doExecute(redisKey.getDb(), redisHelper -> {
            if (redisKey instanceof HshRedisKey) {
                HshRedisKey hshRedisKey = (HshRedisKey) redisKey;
                redisHelper.hshDelete(hshRedisKey.getKey(), hshRedisKey.getHshKey());
            }else {
                redisHelper.delKey(redisKey.getKey());
            }
            return null;
        });
    }

    public static void delCache(RedisKey cacheKey, String cacheName) {
        // Any exception is logged and swallowed, so callers never see a failure; a failing Redis
        // delete also skips the local delete and the notice. The notice goes through
        // sendCacheModifyNoticeAfterCheck, unlike doCache.
        try {
            // 删除 redis 缓存
            delCache(cacheKey);

            // 删除本地缓存
            CacheModifyNoticeHelper.deleteCache(cacheKey, cacheName);

            // 发送缓存更新事件
            CacheModifyNoticeHelper.sendCacheModifyNoticeAfterCheck(cacheKey, cacheName);
        } catch (Exception e) {
            LOGGER.error("delete cache error, cache key :[{}]", cacheKey, e);
        }
    }

    /**
     * The modify notice is sent only when useCache is true, and unlike delCache(RedisKey, String)
     * this method never calls CacheModifyNoticeHelper.deleteCache.
     */
    public static void delWithSecondLevelCache(boolean useCache, RedisKey cacheKey, String cacheName) {
        try {
            // 删除 redis 缓存
            delCache(cacheKey);

            if (useCache) {
                // 发送缓存更新事件
                CacheModifyNoticeHelper.sendCacheModifyNotice(cacheKey, cacheName);
            }
        } catch (Exception e) {
            LOGGER.error("delete cache error, cache key :[{}]", cacheKey, e);
        }
    }

    /**
     * 是否存在 HashKey
     * @param redisKey key
     * @return 存在则返回true
     */
    public static boolean hasHshKey(RedisKey redisKey) {
        // There is no valid() check here. For an HshRedisKey its own field is ignored: every field
        // name of the outer hash is listed, and the method returns true if any starts with
        // "doc_param". A plain RedisKey always gives false.
        return redisHelperTemplate.doExecute(redisKey.getDb(), redisHelper -> {
            if (redisKey instanceof HshRedisKey) {
                return redisHelper.hshKeys(redisKey.getKey()).stream().anyMatch(hashKey -> StringUtils.startsWith(hashKey, "doc_param"));
            }else {
                return false;
            }
        });
    }

    /**
     * 不含数据库回源的查询
     * @param redisKey key
     * @param cls 返回类型
     * @return 返回结果
     */
    private static <T> T doFetch(RedisKey redisKey, Class<T> cls) {
        redisKey.valid();
        return redisHelperTemplate.doExecute(redisKey.getDb(), redisHelper -> {
            T result;
            if (redisKey instanceof HshRedisKey) {
                HshRedisKey hshRedisKey = (HshRedisKey) redisKey;
                result = redisHelper.fromJson(redisHelper.hshGet(hshRedisKey.getKey(), hshRedisKey.getHshKey()), cls);
            }else {
                result = redisHelper.strGet(redisKey.getKey(), cls);
            }
            return result;
        });
    }

    /**
     * Same fallback rules as the typed doFetch, applied to the raw stored string without decoding.
     */
    public static String doFetchToStr(RedisKey redisKey, Supplier<String> dbValSupplier, Consumer<String> valCacheConsumer) {
        String result = doFetch(redisKey);
        if (LambdaUtils.isNullOrEmpty(result) && dbValSupplier != null) {
            String dbResult = dbValSupplier.get();
            if (Objects.nonNull(dbResult)) {
                result = dbResult;
                if (valCacheConsumer != null) {
                    valCacheConsumer.accept(dbResult);
                }
            }
        }
        return result;
    }

    /**
     * Always reads the outer key with strGet, even for an HshRedisKey, so the hash field is not
     * consulted.
     */
    public static String doFetch(RedisKey redisKey) {
        redisKey.valid();
        return redisHelperTemplate.doExecute(redisKey.getDb(), redisHelper -> redisHelper.strGet(redisKey.getKey()));
    }

}
