/*
 * Serializes a batch of trace logs into one JSON string with the shared ObjectMapper from
 * ResponseUtils. It pushes that string onto the Redis queue named "hitf-traceLog", one queue entry
 * per batch. Any failure is logged and swallowed.
 */
package org.torraro.boot.interfaces.infra.log.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.infra.log.TransportLogHandle;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.core.redis.RedisQueueHelper;
import org.torraro.integration.sdk.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于 Redis 的日志传输实现
 */
@Component
public class TransportLogRedisHandleImpl implements TransportLogHandle {

    private static final Logger logger = LoggerFactory.getLogger(TransportLogRedisHandleImpl.class);

    @Autowired
    private RedisQueueHelper redisQueueHelper;

    @Override
    public List<TraceLogDTO> transportTraceLog(List<TraceLogDTO> traceLogs) {
        // Unlike the other handlers, this one has no empty check, so an empty batch is still
        // serialized and pushed as an empty JSON array.
        try {
            ObjectMapper objectMapper = ResponseUtils.getObjectMapper();
            String content = objectMapper.writeValueAsString(traceLogs);
            redisQueueHelper.push("hitf-traceLog", content);
        } catch (Exception e) {
            // Serialization and push errors are only logged; the batch is returned either way, so
            // the caller cannot tell that it was lost.
            logger.error("trace log push to redis error: ", e);
        }
        return traceLogs;
    }

    @Override
    public LogTransportMode transportMode() {
        return LogTransportMode.REDIS;
    }

}
