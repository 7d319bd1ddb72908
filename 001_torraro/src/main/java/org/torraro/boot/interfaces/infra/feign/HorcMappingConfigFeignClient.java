package org.torraro.boot.interfaces.infra.feign;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 映射转换信息
 */
@Deprecated
public interface HorcMappingConfigFeignClient {

    /**
     * 新获取接口Transform配置的接口链接模式
     * 
     * @param organizationId 组织ID
     * @param namespace 命名空间
     * @param serverCode 服务编码
     * @param interfaceCode 接口编码
     * @param level 层级-转换
     * @return json
     */
    @GetMapping("/v1/{organizationId}/transforms/filter-by-itf-mapping")
    ResponseEntity<String> loadMatchedTransformConfig(@PathVariable("organizationId") Long organizationId, @RequestParam("namespace") String namespace,
                                                      @RequestParam(value = "serverCode") String serverCode, @RequestParam("interfaceCode") String interfaceCode,
                                                      @RequestParam("level") String level);


    /**
     * 查询匹配的选择语句信息
     * 
     * @param organizationId 租户ID
     * @param namespace 命名空间
     * @param serverCode 服务编码
     * @param interfaceCode 接口编码
     * @param level 层级
     * @return 选择语句头信息
     */
    @GetMapping("/v1/{organizationId}/cast-lines/filter-by-itf-mapping")
    ResponseEntity<String> loadMatchedCastConfig(@PathVariable(value = "organizationId") Long organizationId, @RequestParam(value = "namespace") String namespace,
                                                 @RequestParam(value = "serverCode") String serverCode, @RequestParam(value = "interfaceCode") String interfaceCode,
                                                 @RequestParam(value = "level") String level);
}
