/*
 * Fallback named on ModelEntityFeignClient: both methods ignore their arguments and return
 * Results.success(), so callers parse that reply instead of data from the modeler service.
 */
package org.torraro.boot.platform.entity.collector.model.feign.fallback;

import org.torraro.boot.platform.entity.collector.model.feign.ModelEntityFeignClient;
import org.torraro.core.util.Results;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * 模型服务调用失败时的降级实现，返回空的成功响应
 */
@Component
public class ModelEntityFeignClientImpl implements ModelEntityFeignClient {
    /**
     * No argument reaches the reply, so a failed page call looks like a successful one.
     */
    @Override
    public ResponseEntity<String> logicModel(Integer page, Integer size, String dataSourceType, String refServiceCode) {
        return Results.success();
    }

    @Override
    public ResponseEntity<String> logicModelField(Long logicModelId) {
        return Results.success();
    }
}
