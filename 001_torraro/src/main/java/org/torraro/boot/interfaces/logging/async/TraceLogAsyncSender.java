/*
 * Sends a batch of trace logs for an organization to the platform through the Feign client. When
 * Spring async support is enabled and the call goes through the bean proxy, @Async runs the send
 * on an executor, so the caller does not wait for it.
 */
package org.torraro.boot.interfaces.logging.async;

import java.util.List;

import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * async sending trace log
 */
@Component
public class TraceLogAsyncSender {
    
    private final InterfaceFeignClient interfaceFeignClient;

    public TraceLogAsyncSender(InterfaceFeignClient interfaceFeignClient) {
        this.interfaceFeignClient = interfaceFeignClient;
    }

    @Async
    public void asyncSendingTraceLog(Long organizationId, List<TraceLogDTO> traceLogDTOList) {
        // send to platform
        this.interfaceFeignClient.saveTraceLog(organizationId, traceLogDTOList);
    }
}
