/*
 * Fallback for the single SQL-text execution in OrchestrationFeignClient. It logs the
 * organization, datasource, schema, text and detail flag at error level and throws
 * CommonException("error.network"). A failed call therefore reaches the caller as an exception,
 * not as an error response.
 */
package org.torraro.boot.interfaces.infra.feign.fallback;

import io.pelnetro.core.exception.CommonException;

import org.torraro.boot.interfaces.infra.feign.OrchestrationFeignClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 编排接口降级处理
 *
 * </p>
 */
@Component
public class OrchestrationFeignClientFallbackFactory implements OrchestrationFeignClient {

    private static final Logger logger = LoggerFactory.getLogger(OrchestrationFeignClientFallbackFactory.class);

    @Override
    public ResponseEntity<String> executes(Long organizationId, String datasourceCode, String schema, String text, boolean detailFlag) {
        logger.error("Error Occurred When executes, organizationId = {} , datasourceCode = {}, schema={}, text={}, detailFlag={}", organizationId, datasourceCode, schema, text, detailFlag);
        throw new CommonException("error.network");
    }
}
