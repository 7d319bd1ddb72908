package org.torraro.boot.interfaces.infra.feign;

import java.util.List;

import org.torraro.boot.interfaces.api.dto.SqlTextDTO;
import org.torraro.boot.interfaces.infra.feign.fallback.InterfaceFeignClientImpl;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * torraro-interface 服务用户接口
 *
 */
@FeignClient(value = "${torraro.service.interface.name:torraro-interface}", contextId = "interfaceFeignClient", fallback = InterfaceFeignClientImpl.class)
public interface InterfaceFeignClient {

    /**
     * 保存接口调用日志
     *
     * @param organizationId 组织ID
     * @param traceLogs 调用日志列表
     */
    @PostMapping(value = "/v1/{organizationId}/trace-logs")
    void saveTraceLog(@PathVariable("organizationId") Long organizationId, @RequestBody List<TraceLogDTO> traceLogs);

    /**
     * 获取接口Transform配置
     *
     * @param organizationId 租户ID
     * @param namespace 命名空间
     * @param serverCode 服务编码
     * @param interfaceCode 接口编码
     * @param level 层级
     * @return 启用的Transform批次配置
     */
    @GetMapping(value = "/v1/{organizationId}/transforms/interface-linked/fetch")
    ResponseEntity<String> loadMatchedTransformConfig(@PathVariable("organizationId") Long organizationId, @RequestParam("namespace") String namespace,
                                                      @RequestParam("serverCode") String serverCode, @RequestParam("interfaceCode") String interfaceCode,
                                                      @RequestParam("level") String level);

    /**
     * 跟据组合接口编码查询组合接口管理Transfer配置
     *
     * @param organizationId 组织ID
     * @param applicationCode 应用编码
     * @param interfaceCode 组合接口编码
     * @param level 层级
     * @return json
     */
    @GetMapping("/v1/{organizationId}/transforms/composite-linked/fetch")
    ResponseEntity<String> listByRelatedCompositeInterface(@PathVariable("organizationId") Long organizationId, @RequestParam("applicationCode") String applicationCode,
                                                           @RequestParam("interfaceCode") String interfaceCode, @RequestParam("level") String level);

    /**
     * 获取接口Cast配置
     *
     * @param organizationId 租户ID
     * @param namespace 命名空间
     * @param serverCode 服务编码
     * @param interfaceCode 接口编码
     * @param level 层级
     * @return 启用的Cast批次配置
     */
    @GetMapping("/v1/{organizationId}/cast-lines/interface-linked/fetch")
    ResponseEntity<String> loadMatchedCastConfig(@PathVariable("organizationId") Long organizationId, @RequestParam("namespace") String namespace,
                                                 @RequestParam("serverCode") String serverCode, @RequestParam("interfaceCode") String interfaceCode,
                                                 @RequestParam("level") String level);

    /**
     * 获取实例&接口组合查询Cast配置头映射数据转换
     *
     * @param organizationId 租户ID
     * @param applicationCode 应用编码
     * @param interfaceCode 接口编码
     * @param level 层级
     * @return 返回头数据及数据转换
     */
    @GetMapping("/v1/{organizationId}/cast-lines/application-inst/fetch")
    ResponseEntity<String> loadMatchedApplicationInstCastConfig(@PathVariable("organizationId") Long organizationId, @RequestParam("applicationCode") String applicationCode,
                                                                @RequestParam("interfaceCode") String interfaceCode, @RequestParam("level") String level);

    /**
     * 根据选择头ID查询数据库映射行.
     *
     * @param castLineId 选择头ID
     * @param page 页码
     * @param size 页码大小
     * @return json
     */
    @GetMapping("/v1/data-mapping-targets/{castLineId}")
    ResponseEntity<String> loadMatchedDataMappingTargetConfig(@PathVariable("castLineId") Long castLineId, @RequestParam(value ="page" ) int page, @RequestParam(value ="size" ) int size);

    /**
     * 根据选择头ID查询表达式规则.
     *
     * @param castLineId 选择头ID
     * @param page 页码
     * @param size 页码大小
     * @return json
     */
    @GetMapping("/v1/expr-rules/{castLineId}")
    ResponseEntity<String> loadMatchedExprRuleConfig(@PathVariable("castLineId") Long castLineId,  @RequestParam(value ="page" ) int page,  @RequestParam(value ="size" ) int size);

    /**
     * normal 调用接口执行
     *
     * @param organizationId 租户ID
     * @param sessionId sessionId
     * @param schemaName dataSourceCode
     * @param sqlText  sqlText
     * @param asyncFlag 是否异步
     */
    @PostMapping(value = "/driver/v1/{organizationId}/session/executes")
    ResponseEntity<String> executes(@PathVariable(name = "organizationId") Long organizationId, @RequestParam String sessionId,
                                    @RequestParam(required = false) String schemaName, @RequestBody SqlTextDTO sqlText,
                                    @RequestParam(required = false, defaultValue = "false") boolean asyncFlag);

    /**
     * 更新服务节点信息
     *
     * @param organizationId 租户ID
     * @param interfaceServers 服务节点列表
     * @return 成功或者失败
     */
    @PutMapping(value = "/v1/{organizationId}/interface-servers/batch-refresh")
    ResponseEntity<String> batchRefreshInterfaceServer(@PathVariable(name = "organizationId") Long organizationId,
                                                       @RequestBody List<InterfaceServerDTO> interfaceServers);

    /**
     * 移除实例
     *
     * @param organizationId 组织ID
     * @param interfaceServer 实例对象
     */
    @DeleteMapping(value = "/v1/{organizationId}/interface-servers")
    ResponseEntity<String> removeInterfaceServer(@PathVariable(name = "organizationId") Long organizationId,
                                          @RequestBody InterfaceServerDTO interfaceServer);
}
