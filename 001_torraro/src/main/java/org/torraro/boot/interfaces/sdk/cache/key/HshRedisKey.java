package org.torraro.boot.interfaces.sdk.cache.key;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.torraro.core.message.MessageAccessor;
import org.springframework.util.Assert;

/**
 * redis hash 表 key
 **/
public class HshRedisKey extends RedisKey {

    /**
     * hash 表 key
     */
    private String hshKey;

    public HshRedisKey() {
    }

    public HshRedisKey(int db, String key, String hshKey) {
        super(db, key);
        this.hshKey = hshKey;
    }

    public String getHshKey() {
        return hshKey;
    }

    @Override
    public void valid() {
        super.valid();
        // An empty hshKey passes; only null is rejected.
        Assert.isTrue(hshKey != null, MessageAccessor.getMessage("error.redis_param_wrong").getDesc());
    }

    @Override
    public String getIdentityKey() {
        // For db 1, key "hitf:tenant" and field "tenant_num:T1" this gives
        // "1^^hitf:tenant^^tenant_num:T1".
        return String.format("%s^^%s^^%s", super.getDb(), super.getKey(), getHshKey());
    }

    /**
     * 用于缓存分组，类似文档参数。 可分为两部分，前部为格式化不变部分，后部为变化部分
     * @return identityKey
     */
    public String getHshIdentityKey() {
        // The part before the first ':'. For example, "tenant_num:T1" gives "tenant_num", and a field
        // without ':' is its own group.
        return StringUtils.substringBefore(hshKey, ":");
    }

    @Override
    public String toString() {
        return "HshRedisKey{" +
                "hshKey='" + hshKey + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HshRedisKey)) {
            return false;
        }
        HshRedisKey that = (HshRedisKey) o;
        // Equality and hashCode use the db, the outer key and hshKey; a null hshKey is allowed.
        return Objects.equals(getDb(), that.getDb()) && Objects.equals(getKey(), that.getKey())
                && Objects.equals(getHshKey(), that.getHshKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDb(), getKey(), getHshKey());
    }
}
