package org.torraro.boot.interfaces.monitor.aop;

/**
 * 依托于特定接口的调用才可以监控
 *
 */
public interface InternalMonitorEndpoint {
}
