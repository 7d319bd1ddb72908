/*
 * Publishes a batch of trace logs as one event through EventSender, using the event code from
 * InterfaceLogTransportProperties. The bean exists only when an EventListener bean is present and
 * EventAutoConfiguration is on the classpath. Otherwise the container has no MQ handler, and its
 * lookup returns null.
 */
package org.torraro.boot.interfaces.infra.log.impl;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.autoconfigure.EventAutoConfiguration;
import org.torraro.boot.event.service.listener.EventListener;
import org.torraro.boot.event.service.sender.EventSender;
import org.torraro.boot.event.service.sender.config.EventSenderConfig;
import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.infra.log.TransportLogHandle;
import org.torraro.boot.interfaces.infra.properties.InterfaceLogTransportProperties;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

/**
 * 基于 消息传输日志实现
 */
@Component
@ConditionalOnBean(EventListener.class)
@ConditionalOnClass(EventAutoConfiguration.class)
public class TransportLogMqHandleImpl implements TransportLogHandle {

    @Autowired
    private EventSender eventSender;

    @Autowired
    private InterfaceLogTransportProperties interfaceLogTransportProperties;

    @Override
    public List<TraceLogDTO> transportTraceLog(List<TraceLogDTO> traceLogs) {
        // A null or empty batch returns an empty list before the event code is checked, so a
        // missing code goes unnoticed until a non-empty batch arrives.
        if (CollectionUtils.isEmpty(traceLogs)) {
            return new ArrayList<>();
        }
        String transportEventCode = interfaceLogTransportProperties.getTransportEventCode();
        // A blank or missing event code fails the send with an exception instead of firing an
        // event with no code.
        if (StringUtils.isBlank(transportEventCode)) {
            throw new CommonException("error.hitf.log_mq_transport.event_code.not_exist");
        }

        EventSenderConfig.Builder<List<TraceLogDTO>> builder = EventSenderConfig.newBuilder();
        builder.eventCode(transportEventCode);
        builder.data(traceLogs);
        // 多租户环境的处理
        builder.tenantId(traceLogs.get(0).getTenantId());
        // Code, data and tenant are all set on the builder before the config is built; the tenant
        // of the first log is used for the whole batch, as in the Feign handler.
        EventSenderConfig eventSenderConfig = new EventSenderConfig(builder);
        // Exceptions from fireEvent are not caught here, unlike in the Feign and Redis handlers,
        // so a failed publish reaches the caller.
        eventSender.fireEvent(eventSenderConfig);
        // Returns the input list unchanged once the event has been fired.
        return traceLogs;
    }

    @Override
    public LogTransportMode transportMode() {
        return LogTransportMode.MQ;
    }
}
