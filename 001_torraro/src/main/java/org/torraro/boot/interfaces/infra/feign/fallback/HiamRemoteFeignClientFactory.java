/*
 * Fallback for HiamRemoteFeignClient. Both the self-user lookup and the tenant detail call log an
 * error and throw CommonException("error.network"), so a caller gets no default user or tenant
 * data. Unlike the permission fallback, the log line leaves out the tenant number that was passed
 * in.
 */
package org.torraro.boot.interfaces.infra.feign.fallback;

import io.pelnetro.core.exception.CommonException;

import org.torraro.boot.interfaces.infra.feign.HiamRemoteFeignClient;
import org.torraro.boot.interfaces.sdk.dto.UserVO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * {@link HiamRemoteFeignClient} 远程调用异常处理逻辑
 */
@Component
public class HiamRemoteFeignClientFactory implements HiamRemoteFeignClient {

    private static final Logger logger = LoggerFactory.getLogger(HiamRemoteFeignClientFactory.class);

    @Override
    public UserVO selectSelf() {
        logger.error("Error Occurred When selectSelf");
        throw new CommonException("error.network");
    }

    @Override
    public ResponseEntity<String> detailTenant(String tenantNum) {
        logger.error("Error Occurred When detailTenant");
        throw new CommonException("error.network");
    }
}
