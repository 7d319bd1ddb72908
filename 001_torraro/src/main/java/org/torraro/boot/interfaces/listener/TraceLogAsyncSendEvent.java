/*
 * Spring application event carrying a string of interface call trace logs and the object that
 * published it; the string can be replaced after construction.
 */
package org.torraro.boot.interfaces.listener;

import org.springframework.context.ApplicationEvent;

/**
 * 接口调用流水日志异步发送事件
 *
 */
public class TraceLogAsyncSendEvent extends ApplicationEvent {

    /**
     * 接口调用流水日志
     */
    private String traceLogs;

    public TraceLogAsyncSendEvent(Object source, String traceLogs) {
        super(source);
        this.traceLogs = traceLogs;
    }

    public String getTraceLogs() {
        return traceLogs;
    }

    public void setTraceLogs(String traceLogs) {
        this.traceLogs = traceLogs;
    }
}
