package org.torraro.boot.interfaces.sdk.util;

import com.github.benmanes.caffeine.cache.Cache;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.RedisKey;

/**
 * 函数式工具
 */
public class LambdaUtils {

    private LambdaUtils() {
    }

    /**
     * 优先从本地缓存加载, 未命中时由loader加载并放入本地缓存; 不启用本地缓存时直接加载
     * <p>
     * The local key is the key's identity text ("db^^key^^hshKey", or "db^^key" when there is no
     * hash field), the same text that a cache modify notice invalidates.
     *
     * @param useLocalCache 是否启用本地缓存
     * @param redisKey      缓存key
     * @param cache         本地缓存
     * @param loader        加载器
     * @return 数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T cacheFirstLoad(boolean useLocalCache, RedisKey redisKey, Cache<Object, Object> cache, Supplier<T> loader) {
        if (!useLocalCache || cache == null) {
            return loader.get();
        }
        String localKey = redisKey instanceof HshRedisKey && ((HshRedisKey) redisKey).getHshKey() != null
                ? redisKey.getIdentityKey() : redisKey.identityKey();
        Object cached = cache.getIfPresent(localKey);
        if (cached != null) {
            return (T) cached;
        }
        T loaded = loader.get();
        if (!isNullOrEmpty(loaded)) {
            cache.put(localKey, loaded);
        }
        return loaded;
    }

    /**
     * 优先从缓存获取, 缓存为空时从数据源加载, 加载到的非空数据写入缓存
     *
     * @param fromCache  缓存获取
     * @param fromSource 数据源加载
     * @param writeBack  写入缓存
     * @return 数据
     */
    public static <T> T cacheFirstLoad(Supplier<T> fromCache, Supplier<T> fromSource, Consumer<T> writeBack) {
        T cached = fromCache.get();
        if (!isNullOrEmpty(cached)) {
            return cached;
        }
        T loaded = fromSource.get();
        if (!isNullOrEmpty(loaded)) {
            writeBack.accept(loaded);
            return loaded;
        }
        return loaded == null ? cached : loaded;
    }

    /**
     * null, 空字符串, 空集合, 空Map, 空数组均视为空
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    /**
     * 带下标的左折叠
     *
     * @param list    数据
     * @param initial 初始值
     * @param step    acc -> (index, element) -> new acc
     * @return 折叠结果
     */
    public static <T, R> R foldLeftWithIndex(List<T> list, R initial, Function<R, BiFunction<Integer, T, R>> step) {
        R acc = initial;
        if (list == null) {
            return acc;
        }
        for (int i = 0; i < list.size(); i++) {
            acc = step.apply(acc).apply(i, list.get(i));
        }
        return acc;
    }
}
