package org.torraro.boot.interfaces.infra.feign;

import org.torraro.boot.interfaces.infra.feign.fallback.OrchestrationFeignClientFallbackFactory;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * torraro-orchestration 服务用户接口
 *
 */
@FeignClient(value = "${torraro.service.orchestration.name:torraro-orchestration}", fallback = OrchestrationFeignClientFallbackFactory.class)
public interface OrchestrationFeignClient {
    /**
     * 根据函数获取执行结果
     *
     * @param organizationId 租户ID
     * @param sessionId sessionId
     * @param schemaName dataSourceCode
     * @param sqlText stringSqlText
     * @param asyncFlag 是否异步
     */
    @PostMapping(value = "/driver/v1/{organizationId}/session/executes")
    ResponseEntity<String> executes(@PathVariable(name = "organizationId") Long organizationId, @RequestParam String sessionId,
                                    @RequestParam(required = false) String schemaName, @RequestBody String sqlText,
                                    @RequestParam(required = false, defaultValue = "false") boolean asyncFlag);
}
