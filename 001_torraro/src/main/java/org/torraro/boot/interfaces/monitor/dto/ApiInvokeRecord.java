/*
 * Pairs the platform log of one interface call with the optional third-party log, and lists
 * whichever of the two are present.
 */
package org.torraro.boot.interfaces.monitor.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 一次接口调用的记录：平台日志与第三方日志
 */
@Data
public class ApiInvokeRecord {

    /**
     * 平台日志，调用方调用平台
     */
    private TraceLogDTO platformLog;
    /**
     * 第三方日志，平台调用第三方，未调用第三方时为空
     */
    private TraceLogDTO thirdPartyLog;

    /**
     * The logs present, platform log first.
     */
    @JsonIgnore
    public List<TraceLogDTO> getTraceLogList() {
        // Sized for the two possible logs; a new list is built on each call, and it is empty when
        // neither log is set.
        List<TraceLogDTO> traceLogs = new ArrayList<>(2);
        if (platformLog != null) {
            traceLogs.add(platformLog);
        }
        if (thirdPartyLog != null) {
            traceLogs.add(thirdPartyLog);
        }
        return traceLogs;
    }
}
