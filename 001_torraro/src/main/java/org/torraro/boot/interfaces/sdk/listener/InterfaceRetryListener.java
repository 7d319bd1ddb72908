/*
 * Logs every attempt of a retried interface call, tagged with the namespace, server code and
 * interface code of the invoke context the listener was built with. A failed attempt is logged as
 * a warning with its cause's message. A successful attempt is logged at info with the milliseconds
 * since the first attempt.
 */
package org.torraro.boot.interfaces.sdk.listener;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryListener;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 接口断言重试监听, 记录每次调用的结果
 */
public class InterfaceRetryListener implements RetryListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceRetryListener.class);

    private final ApiInvokeContext apiInvokeContext;

    public InterfaceRetryListener(ApiInvokeContext apiInvokeContext) {
        this.apiInvokeContext = apiInvokeContext;
    }

    @Override
    public <V> void onRetry(Attempt<V> attempt) {
        // The context may be null, in which case all three codes log as null instead of the
        // listener failing.
        String namespace = apiInvokeContext == null ? null : apiInvokeContext.getNamespace();
        String serverCode = apiInvokeContext == null ? null : apiInvokeContext.getServerCode();
        String interfaceCode = apiInvokeContext == null ? null : apiInvokeContext.getInterfaceCode();
        if (attempt.hasException()) {
            LOGGER.warn("interface invoke attempt [{}] of [{}/{}/{}] failed, cause: {}", attempt.getAttemptNumber(),
                    namespace, serverCode, interfaceCode, attempt.getExceptionCause().getMessage());
        } else {
            LOGGER.info("interface invoke attempt [{}] of [{}/{}/{}] done after {} ms", attempt.getAttemptNumber(),
                    namespace, serverCode, interfaceCode, attempt.getDelaySinceFirstAttempt());
        }
    }
}
