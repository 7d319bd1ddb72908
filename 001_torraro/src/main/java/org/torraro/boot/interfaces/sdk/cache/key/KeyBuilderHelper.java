/*
 * Builds RedisKey and HshRedisKey values fluently: create fixes the database number, key and
 * hshKey fill in the names, and a build method checks the outer key before returning the key
 * object.
 */
package org.torraro.boot.interfaces.sdk.cache.key;

import io.pelnetro.core.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

/**
 * redis key 构建帮助类
 **/
public class KeyBuilderHelper {

    public static KeyBuilder create(int redisDb) {
        return new KeyBuilder(redisDb);
    }

    public static class KeyBuilder {
        private int redisDb;

        private String key;

        private String hshKey;

        private KeyBuilder(int db) {
            this.redisDb = db;
        }

        /**
         * The name is a String.format pattern, so key("a:%s", "x") stores "a:x". A name without
         * format specifiers and no args passes through unchanged, but a specifier with no matching
         * argument throws.
         */
        public KeyBuilder key(String key, Object... args) {
            this.key = String.format(key, args);
            return this;
        }

        public KeyBuilder hshKey(String hshKey, Object... args) {
            this.hshKey = String.format(hshKey, args);
            return this;
        }

        public RedisKey buildRedisKey() {
            if (StringUtils.isEmpty(this.key)) {
                throw new CommonException("error.redis_param_wrong");
            }
            return new RedisKey(redisDb, key);
        }

        /**
         * Only the outer key is checked here. A null hshKey still builds and is rejected later by
         * HshRedisKey.valid().
         */
        public HshRedisKey buildHshRedisKey() {
            if (StringUtils.isEmpty(this.key)) {
                throw new CommonException("error.redis_param_wrong");
            }
            return new HshRedisKey(redisDb, key, hshKey);
        }

        public int getRedisDb() {
            return redisDb;
        }

        public String getKey() {
            return key;
        }

        public Object getHshKey() {
            return hshKey;
        }

    }

}
