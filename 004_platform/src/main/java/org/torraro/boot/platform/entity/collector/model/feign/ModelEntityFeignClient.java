package org.torraro.boot.platform.entity.collector.model.feign;

import org.torraro.boot.platform.entity.collector.model.feign.fallback.ModelEntityFeignClientImpl;
import org.torraro.starter.keyencrypt.core.Encrypt;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 模型服务的逻辑模型查询客户端
 */
@FeignClient(value = "${torraro.service.modeler.name:torraro-modeler}", contextId = "modelEntityFeignClient",
        fallback = ModelEntityFeignClientImpl.class
)
public interface ModelEntityFeignClient {

	/**
	 * Page query against the service named by torraro.service.modeler.name, defaulting to
	 * torraro-modeler. The reply body comes back as a raw String, so callers parse it themselves.
	 */
	@GetMapping("/v1/logic-models/page")
	ResponseEntity<String> logicModel(@RequestParam Integer page, @RequestParam Integer size, @RequestParam String dataSourceType, @RequestParam String refServiceCode);

	@GetMapping("/v1/model-fields/{logicModelId}/list")
	ResponseEntity<String> logicModelField(@PathVariable @Encrypt Long logicModelId);
}
