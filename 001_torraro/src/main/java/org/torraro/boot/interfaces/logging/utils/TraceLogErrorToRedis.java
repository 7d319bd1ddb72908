/*
 * Keeps trace logs that could not be delivered. When the Feign fallback property is on, the batch
 * is serialized to JSON and pushed onto a Redis queue. Exceptions from serialization or the push
 * are only logged, so they do not reach the caller.
 */
package org.torraro.boot.interfaces.logging.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.torraro.boot.interfaces.infra.properties.InterfaceLogTransportProperties;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.core.redis.RedisQueueHelper;
import org.torraro.integration.sdk.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * log failure to push to redis
 */
@Component
public class TraceLogErrorToRedis {

    private static final Logger logger = LoggerFactory.getLogger(TraceLogErrorToRedis.class);
    @Autowired
    private RedisQueueHelper redisQueueHelper;
    @Autowired
    private InterfaceLogTransportProperties interfaceLogTransportProperties;

    /**
     * save trace log to redis when feign fallback is enabled.
     *
     * @param traceLogs the trace log list.
     */
    public void saveToRedis(List<TraceLogDTO> traceLogs) {
        // With the fallback switched off, the logs are dropped and no Redis work is done.
        if (!interfaceLogTransportProperties.isFeignFallbackEnabled()) {
            return;
        }
        try {
            ObjectMapper objectMapper = ResponseUtils.getObjectMapper();
            String content = objectMapper.writeValueAsString(traceLogs);
            // The whole list becomes one queue entry under a fixed key, so each push leaves one
            // JSON array for a consumer to read.
            this.redisQueueHelper.push("hitf:trace:log:feign_timeout", content);
        } catch (Exception e) {
            logger.error("trace log push to redis error: ", e);
        }
    }
}
