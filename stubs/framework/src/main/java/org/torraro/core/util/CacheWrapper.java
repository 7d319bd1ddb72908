package org.torraro.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's cache wrappers.
 */
public final class CacheWrapper {

    private CacheWrapper() {
    }

    /**
     * A Caffeine cache whose value is loaded by the caller's supplier on a miss; when the load fails, the last
     * value loaded for the key is answered.
     */
    public static class AsyncFallBackReturnLastOneCache<K, V> {

        private static final Logger LOGGER = LoggerFactory.getLogger(AsyncFallBackReturnLastOneCache.class);

        private final Cache<K, V> cache;
        private final Map<K, V> lastValues = new ConcurrentHashMap<>();

        public AsyncFallBackReturnLastOneCache(Consumer<Caffeine<Object, Object>> customizer) {
            Caffeine<Object, Object> builder = Caffeine.newBuilder();
            customizer.accept(builder);
            this.cache = builder.build();
        }

        public V get(K key, Supplier<V> loader) {
            return cache.get(key, k -> {
                try {
                    V value = loader.get();
                    if (value != null) {
                        lastValues.put(k, value);
                    }
                    return value;
                } catch (RuntimeException e) {
                    LOGGER.warn("cache load of {} failed, the last value is answered", k, e);
                    return lastValues.get(k);
                }
            });
        }
    }
}
