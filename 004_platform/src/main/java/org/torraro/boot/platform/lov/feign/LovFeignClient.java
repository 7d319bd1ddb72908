/*
 * Declares the platform's value-set HTTP endpoints, with the service name taken from the
 * torraro.service.platform.name property (default torraro-platform) and resolved through
 * discovery. Because decode404 is set, a 404 reply is decoded as a normal answer rather than
 * raised as an error, and the test reads it as null.
 */
package org.torraro.boot.platform.lov.feign;

import java.util.List;

import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.boot.platform.lov.dto.LovValueDTO;
import org.torraro.boot.platform.lov.dto.LovViewDTO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 平台服务的值集查询客户端; an unknown value set or view is answered with 404, read as null.
 */
@FeignClient(value = "${torraro.service.platform.name:torraro-platform}", contextId = "lovFeignClient", decode404 = true)
public interface LovFeignClient {

    @GetMapping("/v1/lovs/{lovCode}/values")
    List<LovValueDTO> queryLovValue(@PathVariable String lovCode, @RequestParam(required = false) Long tenantId, @RequestParam(required = false) String lang);

    @GetMapping("/v1/lovs/{lovCode}")
    LovDTO queryLovInfo(@PathVariable String lovCode, @RequestParam(required = false) Long tenantId);

    @GetMapping("/v1/lov-views/{viewCode}")
    LovViewDTO queryLovViewInfo(@PathVariable String viewCode, @RequestParam(required = false) Long tenantId);
}
