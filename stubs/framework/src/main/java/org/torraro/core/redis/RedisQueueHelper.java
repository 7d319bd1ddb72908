package org.torraro.core.redis;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Stand-in for the framework's Redis queue: a message is pushed on the left of the Redis list named by the queue.
 */
public class RedisQueueHelper {

    private final StringRedisTemplate redisTemplate;

    public RedisQueueHelper(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public void push(String queue, String message) {
        redisTemplate.opsForList().leftPush(queue, message);
    }
}
