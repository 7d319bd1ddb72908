package org.torraro.core.redis.safe;

import java.util.function.Supplier;

import org.torraro.core.redis.RedisHelper;

/**
 * Stand-in for the framework's database switch: runs an action on the given Redis database and restores the
 * database the thread used before, so calls nest.
 */
public final class SafeRedisHelper {

    private SafeRedisHelper() {
    }

    public static <T> T execute(int database, RedisHelper redisHelper, Supplier<T> action) {
        Integer previous = redisHelper.getCurrentDatabase();
        redisHelper.setCurrentDatabase(database);
        try {
            return action.get();
        } finally {
            if (previous == null) {
                redisHelper.clearCurrentDatabase();
            } else {
                redisHelper.setCurrentDatabase(previous);
            }
        }
    }

    public static void execute(int database, RedisHelper redisHelper, Runnable action) {
        execute(database, redisHelper, () -> {
            action.run();
            return null;
        });
    }
}
