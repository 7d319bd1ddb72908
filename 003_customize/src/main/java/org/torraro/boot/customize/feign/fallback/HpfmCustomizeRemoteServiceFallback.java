/*
 * Fallback for the platform UI customize client: on a failed call it logs at info level and
 * returns null instead of a response.
 */
package org.torraro.boot.customize.feign.fallback;

import org.torraro.boot.customize.feign.HpfmCustomizeRemoteService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * <p>平台远程调用接口api降级类</p>
 *
 */
@Component
public class HpfmCustomizeRemoteServiceFallback implements HpfmCustomizeRemoteService {

    private static final Logger logger = LoggerFactory.getLogger(HpfmCustomizeRemoteServiceFallback.class);

    @Override
    public ResponseEntity<String> uiCustomize(Long tenantId, String[] unitCode) {
        logger.info("feign HpfmCustomizeRemoteService invoke error!");
        // Callers get null rather than an empty ResponseEntity.
        return null;
    }

}
