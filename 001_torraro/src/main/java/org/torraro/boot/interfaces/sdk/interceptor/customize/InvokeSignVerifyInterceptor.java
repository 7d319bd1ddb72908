/*
 * Checks the sign header of an SDK interface call when the called server's cached settings require
 * it, then hands control to the next interceptor in the chain. A missing or mismatched sign throws
 * a CommonException with a localized message, so later interceptors never run for that call.
 */
package org.torraro.boot.interfaces.sdk.interceptor.customize;

import io.pelnetro.core.exception.CommonException;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.interceptor.InvokeInterceptor;
import org.torraro.boot.interfaces.sdk.interceptor.InvokeInterceptorChain;
import org.torraro.boot.interfaces.sdk.util.InvokeSignUtils;
import org.torraro.core.message.MessageAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

/**
 * 调用校验签名
 */
@Component
public class InvokeSignVerifyInterceptor implements InvokeInterceptor, Ordered {

    private static final Logger logger = LoggerFactory.getLogger(InvokeSignVerifyInterceptor.class);

    @Value("${torraro.interface.invoke.verify.enable:false}")
    private Boolean invokeVerifyEnable;

    private final InterfaceServerCacheHelper interfaceServerCacheHelper;

    public InvokeSignVerifyInterceptor(InterfaceServerCacheHelper interfaceServerCacheHelper) {
        this.interfaceServerCacheHelper = interfaceServerCacheHelper;
    }

    /**
     * After OrderComparator sorting in the factory, lower values run earlier, so 1 places this
     * check ahead of interceptors with higher order values.
     */
    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public void intercept(Long tenantId, String namespace, String serverCode, String interfaceCode,
                          RequestPayloadDTO payload, InvokeInterceptorChain interceptorChain) {
        // 获取服务信息(当前被调用接口对应的服务)
        InterfaceServerDTO interfaceServerDTO = interfaceServerCacheHelper.fetchInterfaceServer(
                tenantId, namespace, serverCode, InterfaceServerDTO.class);
        // Only a flag equal to Boolean.TRUE triggers the check; null or false skips straight to
        // the chain.
        if (interfaceServerDTO.getInvokeVerifySignFlag() != null
                && Objects.equals(Boolean.TRUE, interfaceServerDTO.getInvokeVerifySignFlag())) {
            // 从头信息中获取签章信息
            String sign = Optional.ofNullable(payload.getHeaderParamMap())
                    .map(map -> map.get("H-INVOKE-VERIFY-SIGN")).orElse(null);
            // The sign is null when the header map is null or has no H-INVOKE-VERIFY-SIGN entry,
            // and an empty string is treated the same way as a missing sign.
            if (!StringUtils.isNotEmpty(sign)) {
                throw new CommonException(MessageAccessor.getMessage(
                        "error.hitf.interface.missing_invoke_verify_sign").getDesc());
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("verify sdk interface invoke data sign, namespace: {}, server: {}, interfaceCode: {}",
                            namespace, serverCode, interfaceCode);
                }
                // A mismatch throws here, before the chain is continued, so a bad sign stops the
                // whole interceptor sequence.
                if (!verify(sign, payload)) {
                    throw new CommonException(MessageAccessor.getMessage(
                            "error.hitf.interface.supported_sign_not_match_calculated").getDesc());
                }
            }
        }
        // 继续拦截操作
        interceptorChain.intercept(tenantId, namespace, serverCode, interfaceCode, payload);
    }

    /**
     * Recomputes the sign from the whole payload with InvokeSignUtils and compares it to the
     * received value with an exact, case-sensitive String.equals; only the received sign is
     * logged.
     */
    private boolean verify(String actuallySign, RequestPayloadDTO requestPayloadDTO) {
        String expectedSign = InvokeSignUtils.sign(requestPayloadDTO);
        logger.debug("\n\t[actually sign]: {}", actuallySign);
        return actuallySign.equals(expectedSign);
    }
}
