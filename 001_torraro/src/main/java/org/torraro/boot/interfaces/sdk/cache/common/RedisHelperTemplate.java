package org.torraro.boot.interfaces.sdk.cache.common;

import java.util.Optional;

import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.multisource.RedisDataSource;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 适用于本服务和接口服务共用RedisHelper
 *
 */
@Component
public class RedisHelperTemplate {

    @Autowired(required = false)
    @RedisDataSource("torraro")
    private RedisHelper redisHelper;

    @Autowired
    private RedisHelper itfRedisHelper;

    public <T> T doExecute(int currentDatabase, RedisHelperExecution<T> redisHelperExecution) {
        // On first call this replaces the field: if no "torraro" data-source helper was injected,
        // the interface service's helper is stored and used from then on.
        redisHelper = Optional.ofNullable(redisHelper).orElse(itfRedisHelper);
        // The database index and the same helper go to SafeRedisHelper, so the callback runs
        // against that helper on the given database.
        return SafeRedisHelper.execute(currentDatabase, redisHelper, () -> redisHelperExecution.doExecution(redisHelper));
    }

    /**
     * Always uses the interface service's own helper, even when an "torraro" helper is injected.
     */
    public <T> T doExecuteOnItfRedis(int currentDatabase, RedisHelperExecution<T> redisHelperExecution) {
        return SafeRedisHelper.execute(currentDatabase, itfRedisHelper, () -> redisHelperExecution.doExecution(itfRedisHelper));
    }

    @FunctionalInterface
    public interface RedisHelperExecution<T> {

        T doExecution(RedisHelper redisHelper);
    }
}
