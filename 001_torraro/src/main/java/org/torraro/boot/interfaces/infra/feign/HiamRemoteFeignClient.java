package org.torraro.boot.interfaces.infra.feign;

import org.torraro.boot.interfaces.infra.feign.fallback.HiamRemoteFeignClientFactory;
import org.torraro.boot.interfaces.sdk.dto.UserVO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "${torraro.service.iam.name:torraro-iam}", contextId = "hiamRemoteFeignClient", fallback = HiamRemoteFeignClientFactory.class)
public interface HiamRemoteFeignClient {
    @GetMapping("/torraro/v1/users/self")
    UserVO selectSelf();

    /**
     * Unlike selectSelf, this path has no /torraro prefix. The tenant detail comes back as a raw
     * body string.
     */
    @GetMapping("/v1/tenants")
    ResponseEntity<String> detailTenant(@RequestParam(value = "tenantNum") String tenantNum);
}
