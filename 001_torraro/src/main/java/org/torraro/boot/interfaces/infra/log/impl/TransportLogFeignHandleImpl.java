/*
 * Sends a batch of trace logs to the remote monitoring service over Feign. If that call throws,
 * the batch is handed to a Redis-backed error store so it is kept. TransportLogContainer picks
 * this handler when the configured mode is FEIGN.
 */
package org.torraro.boot.interfaces.infra.log.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.infra.log.TransportLogHandle;
import org.torraro.boot.interfaces.logging.utils.TraceLogErrorToRedis;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.feign.HitfRemoteService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 基于 feign-restful 的日志传输实现
 */
@Component
public class TransportLogFeignHandleImpl implements TransportLogHandle {

    private static final Logger logger = LoggerFactory.getLogger(TransportLogFeignHandleImpl.class);

    private final HitfRemoteService hitfRemoteService;
    private final TraceLogErrorToRedis logErrorToRedis;

    public TransportLogFeignHandleImpl(HitfRemoteService hitfRemoteService, TraceLogErrorToRedis logErrorToRedis) {
        this.hitfRemoteService = hitfRemoteService;
        this.logErrorToRedis = logErrorToRedis;
    }

    @Override
    public List<TraceLogDTO> transportTraceLog(List<TraceLogDTO> traceLogs) {
        // A null or empty batch returns a fresh empty list, which also keeps get(0) below from
        // failing.
        if (CollectionUtils.isEmpty(traceLogs)) {
            return new ArrayList<>();
        }
        try {
            // The tenant of the first log is used for the whole batch. For example, in a batch
            // holding logs of tenants 1 and 2, all logs are saved under tenant 1.
            hitfRemoteService.saveTraceLogs(traceLogs.get(0).getTenantId(), traceLogs);
        } catch (Exception e) {
            logger.error("remote save trace log error: ", e);
            logErrorToRedis.saveToRedis(traceLogs);
        }
        // The same list is returned on success and on failure, so callers cannot tell from the
        // result whether the remote save worked.
        return traceLogs;
    }

    @Override
    public LogTransportMode transportMode() {
        return LogTransportMode.FEIGN;
    }
}
