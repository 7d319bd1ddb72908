/*
 * Holds a database number and a key name, the pair every helper passes to doExecute, together with
 * a non-empty check and identity strings.
 */
package org.torraro.boot.interfaces.sdk.cache.key;

import java.util.Objects;

import org.torraro.boot.platform.data.permission.util.StringUtils;
import org.torraro.core.message.MessageAccessor;
import org.springframework.util.Assert;

/**
 * redis Key实体类
 **/
public class RedisKey {

    private int db;

    private String key;

    public void valid() {
        Assert.isTrue(StringUtils.isNotEmpty(key), MessageAccessor.getMessage("error.redis_param_wrong").getDesc());
    }

    public RedisKey(){}

    /**
     * Both methods give "db^^key"; for example, db 3 and key "hitf:tenant" give "3^^hitf:tenant".
     * HshRedisKey overrides only getIdentityKey, so only that method adds the hash field.
     */
    public String identityKey() {
        return String.format("%s^^%s", getDb(), getKey());
    }

    public String getIdentityKey() {
        return String.format("%s^^%s", getDb(), getKey());
    }

    public RedisKey(int db, String key) {
        this.db = db;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getDb() {
        return db;
    }

    @Override
    public String toString() {
        return "RedisKey{" +
                "db=" + db +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared with getClass, a RedisKey never equals an HshRedisKey even
        // when the db and key match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RedisKey redisKey = (RedisKey) o;
        return db == redisKey.db &&
                Objects.equals(key, redisKey.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(db, key);
    }
}
