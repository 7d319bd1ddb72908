package org.torraro.boot.interfaces.infra.log;

import java.util.List;

import org.torraro.boot.interfaces.infra.enums.LogTransportMode;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;

/**
 * Trace log 传输处理器
 */
public interface TransportLogHandle {

    /**
     * 传输 Trace log 信息
     *
     * @param traceLogs Trace log 日志
     * @return 日志记录信息
     */
    List<TraceLogDTO> transportTraceLog(List<TraceLogDTO> traceLogs);

    /**
     * 处理器所支持处理的传输模式
     *
     * @return 日志传输模式
     */
    LogTransportMode transportMode();
}
