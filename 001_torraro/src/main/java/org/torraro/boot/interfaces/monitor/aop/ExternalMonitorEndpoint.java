package org.torraro.boot.interfaces.monitor.aop;

/**
 * 标识, 外部接口调用的监控endpoint
 */
public interface ExternalMonitorEndpoint {}
