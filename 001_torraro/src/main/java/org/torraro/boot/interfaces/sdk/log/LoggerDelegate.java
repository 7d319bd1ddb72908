/*
 * Keeps a per-thread, in-memory log buffer behind one shared instance. needLog(true) starts a
 * fresh buffer, needLog(false) or closeMemoryLog drops it, and getLog reads what the current
 * thread has buffered.
 */
package org.torraro.boot.interfaces.sdk.log;

/**
 * SDK 内存日志: 按线程记录本次调用的日志, 调用结束后随平台日志保存
 */
public class LoggerDelegate {

    private static final LoggerDelegate INSTANCE = new LoggerDelegate();

    /**
     * 本次调用的内存日志, 未开启记录时为空
     */
    private final ThreadLocal<StringBuilder> memoryLog = new ThreadLocal<>();

    private LoggerDelegate() {
    }

    public static LoggerDelegate getSington() {
        return INSTANCE;
    }

    /**
     * 开启或关闭当前线程的内存日志, 开启时重新开始记录
     *
     * @param needLog 是否记录
     */
    public void needLog(boolean needLog) {
        if (needLog) {
            // Setting a new builder discards anything this thread recorded before.
            memoryLog.set(new StringBuilder());
        } else {
            memoryLog.remove();
        }
    }

    /**
     * @return 当前线程已记录的日志, 未开启时为空字符串
     */
    public String getLog() {
        StringBuilder log = memoryLog.get();
        return log == null ? "" : log.toString();
    }

    /**
     * 关闭当前线程的内存日志
     */
    public void closeMemoryLog() {
        memoryLog.remove();
    }
}
