package org.torraro.boot.customize.feign;

import io.swagger.annotations.ApiParam;

import org.torraro.boot.customize.feign.fallback.HpfmCustomizeRemoteServiceFallback;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>平台远程调用接口action</p>
 *
 */
@FeignClient(value = "${torraro.service.platform.name:torraro-platform}", contextId = "hpfmCustomizeRemoteService",
        fallback = HpfmCustomizeRemoteServiceFallback.class)
public interface HpfmCustomizeRemoteService {

    /**
     * The service name comes from torraro.service.platform.name, with torraro-platform as the default.
     * On failure the fallback returns null, so callers must check for a null response.
     */
    @GetMapping("/v1/{organizationId}/ui-customize")
    ResponseEntity<String> uiCustomize(@ApiParam(value = "租户ID", required = true) @PathVariable(value = "organizationId") Long tenantId,
                                @RequestParam(value = "unitCode") String[] unitCode);
}
