/*
 * Wraps this class's slf4j logger in a dynamic proxy that logs normally and also copies each
 * enabled trace, debug, info, warn or error message into a per-thread byte buffer. Two
 * thread-local values drive capture: fireTrace sets the save flag and, when true, opens a fresh
 * buffer, and stopTrace clears both. Callers must read the lines with getMessage before stopTrace,
 * which discards the buffer. Until fireTrace(true) opens a buffer, messages are formatted but not
 * kept.
 */
package org.torraro.boot.interfaces.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * 自定义LoggerDelegate
 * 需要进行流程流水追踪启用
 *
 */
public class LoggerDelegate {

    /**
     * static slf4j Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(LoggerDelegate.class);

    /**
     * 本次接口调用的上下文日志信息
     */
    private static final ThreadLocal<ByteArrayOutputStream> APPENDED_LOG_MESSAGES = new ThreadLocal<>();
    /**
     * 本次调用接口是否写入日志信息
     */
    private static final ThreadLocal<Boolean> SAVE_LOG_FLAG = ThreadLocal.withInitial(() -> Boolean.TRUE);

    /**
     * Each call builds a new proxy implementing only the interfaces LOG's class declares directly,
     * so the cast needs Logger among them. Only methods named exactly like a level, ignoring case,
     * are captured; isInfoEnabled and the like pass straight through.
     */
    public static Logger getLogger() {
        // 使用Java动态代理特性获取代理对象
        return (Logger) Proxy.newProxyInstance(LOG.getClass().getClassLoader(), LOG.getClass().getInterfaces(),
                (proxy, method, args) -> {
                    // 当前调用的日志方法名, 与日志等级名对应
                    String logMethod = method.getName();
                    // 先判断当前日志等级是否符合要求
                    boolean logEnable = (StringUtils.equalsIgnoreCase(Level.TRACE.name(), logMethod) && LOG.isTraceEnabled()) ||
                            (StringUtils.equalsIgnoreCase(Level.DEBUG.name(), logMethod) && LOG.isDebugEnabled()) ||
                            (StringUtils.equalsIgnoreCase(Level.INFO.name(), logMethod) && LOG.isInfoEnabled()) ||
                            (StringUtils.equalsIgnoreCase(Level.WARN.name(), logMethod) && LOG.isWarnEnabled()) ||
                            (StringUtils.equalsIgnoreCase(Level.ERROR.name(), logMethod) && LOG.isErrorEnabled());
                    // 判断当前线程是否开启写入自定义日志的功能
                    boolean saveTraceLog = Boolean.TRUE.equals(SAVE_LOG_FLAG.get());
                    if (logEnable && saveTraceLog) {
                        // The first argument is the pattern and the rest its parameters: for
                        // info("a={} b={}", 1, 2), params is [1, 2] and the buffer gets "a=1 b=2"
                        // plus a newline.
                        Object[] params = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new Object[0];
                        // 解析args参数
                        Object[] arguments = new Object[16];
                        // An Object[] argument, as in the varargs form, is spread into consecutive
                        // slots starting at its own index. For example, info("{} {}", new
                        // Object[]{a, b}) fills arguments[0] and arguments[1]. Unused slots stay
                        // null.
                        for (int i = 0; i < params.length; i++) {
                            if (params[i] instanceof Object[]) {
                                Object[] manyParams = (Object[]) params[i];
                                System.arraycopy(manyParams, 0, arguments, i, manyParams.length);
                            } else {
                                arguments[i] = params[i];
                            }
                        }
                        String message = MessageFormatter.arrayFormat(args[0].toString(), arguments).getMessage();
                        if (APPENDED_LOG_MESSAGES.get() != null) {
                            APPENDED_LOG_MESSAGES.get().write((message + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // The real logger is always called, whether or not the message was captured.
                    return method.invoke(LOG, args);
                });
    }

    /**
     * 开启当前线程的流水日志追踪存储
     *
     * @param saveLogFlag - 自定义日志存储标识
     */
    public static void fireTrace(boolean saveLogFlag) {
        // True replaces any buffer already on this thread, dropping lines collected before; false
        // keeps the buffer but stops further capture.
        SAVE_LOG_FLAG.set(saveLogFlag);
        // 开启日志追踪时, 需要重新初始化APPENDED_LOG_MESSAGES
        if (saveLogFlag) {
            APPENDED_LOG_MESSAGES.set(new ByteArrayOutputStream());
        }
    }

    /**
     * 关闭日志追踪
     */
    public static void stopTrace() {
        try {
            if (APPENDED_LOG_MESSAGES.get() != null) {
                APPENDED_LOG_MESSAGES.get().flush();
                APPENDED_LOG_MESSAGES.get().close();
            }
        } catch (IOException e) {
            LOG.error("close appended log message stream failed, {}", e.getMessage(), e);
        } finally {
            // Removing both values restores the defaults, a true flag and no buffer, so a reused
            // thread does not carry this call's state.
            SAVE_LOG_FLAG.remove();
            APPENDED_LOG_MESSAGES.remove();
        }
    }

    /**
     * 获取当前本次开启日志追踪时间内的日志消息字符串
     *
     * @return 当前本次开启日志追踪时间内的日志消息字符串
     */
    public static String getMessage() {
        // Returns the empty string when no buffer is open, including after stopTrace.
        return Optional.ofNullable(APPENDED_LOG_MESSAGES.get()).map(os -> new String(os.toByteArray(), StandardCharsets.UTF_8)).orElse("");
    }
}
