package org.torraro.boot.interfaces.monitor.feign;

import java.util.List;

import org.torraro.boot.interfaces.monitor.dto.InterfaceLogDTO;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.monitor.feign.fallback.HitfRemoteServiceFactoryImpl;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程调用接口, torraro-interface 监控
 *
 */
@FeignClient(value = "${torraro.service.interface.name:torraro-interface}", contextId = "hitfRemoteService", fallback = HitfRemoteServiceFactoryImpl.class)
public interface HitfRemoteService {

    /**
     * 将接口调用信息推送到 torraro-interface 进行监控
     *
     * @param organizationId 租户ID
     * @param interfaceLogDTO 具体信息 {@link InterfaceLogDTO}
     * @return 接口日志ID
     */
    @PostMapping("/v1/{organizationId}/interface-logs")
    Integer createLog(@PathVariable("organizationId") Long organizationId,
                      @RequestBody InterfaceLogDTO interfaceLogDTO);

    /**
     * 调用远程服务拉取所有启用的模型配置
     *
     * @param organizationId 租户ID
     * @return 所有启用的模型配置
     */
    @GetMapping("/v1/{organizationId}/model-configs/all-enabled")
    ResponseEntity<String> getAllEnabledConfig(@PathVariable("organizationId") Long organizationId);

    /**
     * 校验接口调用权限
     *
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @param interfaceCode 接口编码
     * @param type 接口权限类型
     * @param checkScope 校验范围
     * @param userId 当次接口调用的用户ID
     * @param clientName 当次接口调用的应用名
     *
     * @return 返回检验结果
     */
    @GetMapping("/v1/permission-sets/check-new")
    ResponseEntity<String> checkPermission(@RequestParam("namespace") String namespace,
                                           @RequestParam("serverCode") String serverCode,
                                           @RequestParam("interfaceCode") String interfaceCode,
                                           @RequestParam("type") String type,
                                           @RequestParam("checkScope") String checkScope,
                                           @RequestParam("userId") Long userId,
                                           @RequestParam("clientName") String clientName);

    /**
     * 保存调用追踪日志
     * @param organizationId 租户ID
     * @param traceLogs 具体的调用信息是个列表
     * @return 保存结果
     */
    @PostMapping("/v1/{organizationId}/trace-logs")
    ResponseEntity<String> saveTraceLogs(@PathVariable("organizationId") Long organizationId,
                                         @RequestBody List<TraceLogDTO> traceLogs);

    /**
     * 持久化调用统计数据
     * @param organizationId 租户ID
     * @param traceLogs 具体的调用信息是个列表
     * @return 无响应内容
     */
    @PostMapping("/v1/{organizationId}/invoke-statistics")
    ResponseEntity<Void> saveInvokeStatistics(@PathVariable("organizationId") Long organizationId,
                                              @RequestBody List<TraceLogDTO> traceLogs);

    /**
     * 通过 serverCode 获取接口服务信息
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @return 接口服务详细信息
     */
    @GetMapping("/v1/{organizationId}/interface-servers/by-server-code")
    ResponseEntity<String> queryByServerCode(@PathVariable("organizationId") Long organizationId,
                                             @RequestParam("namespace") String namespace,
                                             @RequestParam("serverCode") String serverCode);

    /**
     * 通过全编码格式获取服务接口信息
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @param interfaceCode 接口编码
     * @return 接口详细信息
     */
    @GetMapping("/v1/{organizationId}/interfaces/by-all-code")
    ResponseEntity<String> queryInterfaceByFullCode(@PathVariable("organizationId") Long organizationId,
                                                    @RequestParam("namespace") String namespace,
                                                    @RequestParam("serverCode") String serverCode,
                                                    @RequestParam("interfaceCode") String interfaceCode);

    /**
     * 通过全编码格式获取接口的监控配置
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @param interfaceCode 接口编码
     * @return 监控查询结果
     */
    @GetMapping("/v1/{organizationId}/monitor/by-full-code")
    ResponseEntity<String> queryMonitorByFullCode(@PathVariable("organizationId") Long organizationId,
                                                  @RequestParam("namespace") String namespace,
                                                  @RequestParam("serverCode") String serverCode,
                                                  @RequestParam("interfaceCode") String interfaceCode);

    /**
     * 通过全编码格式获取接口的文档配置
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @param interfaceCode 接口编码
     * @return 接口文档详细信息
     */
    @GetMapping("/v1/{organizationId}/documents/by-full-code")
    ResponseEntity<String> queryDocumentByFullCode(@PathVariable("organizationId") Long organizationId,
                                                   @RequestParam("namespace") String namespace,
                                                   @RequestParam("serverCode") String serverCode,
                                                   @RequestParam("interfaceCode") String interfaceCode);

    /**
     * 通过 namespace 和 serverCode 获取服务下所有接口文档参数
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @return 接口文档参数
     */
    @GetMapping("/v1/{organizationId}/interfaces/doc-params")
    ResponseEntity<String> queryAllDocParams(@PathVariable("organizationId") Long organizationId,
                                             @RequestParam("namespace") String namespace,
                                             @RequestParam("serverCode") String serverCode);

    /**
     * 通过全编码格式获取接口模型配置
     * @param organizationId 租户ID
     * @param namespace 接口命名空间
     * @param serverCode 接口服务编码
     * @param interfaceCode 接口编码
     * @return 模型配置信息
     */
    @GetMapping("/v1/{organizationId}/model-configs/by-full-code")
    ResponseEntity<String> queryModelConfigByFullCode(@PathVariable("organizationId") Long organizationId,
                                                      @RequestParam("namespace") String namespace,
                                                      @RequestParam("serverCode") String serverCode,
                                                      @RequestParam("interfaceCode") String interfaceCode);

    /**
     * 通过 interfaceId 查询应用数据
     * @param organizationId 租户ID
     * @param interfaceId 接口ID
     * @return 应用数据
     */
    @GetMapping("/v1/{organizationId}/applications/{interfaceId}/all-data")
    ResponseEntity<String> queryApplicationByInterfaceId(@PathVariable("organizationId") Long organizationId,
                                                         @PathVariable("interfaceId") Long interfaceId);

    /**
     * 获取配置值
     * @param organizationId 租户ID
     * @param configCode 配置
     * @param nullableGetFromSite 是否能从全局获取值
     * @return 配置值
     */
    @GetMapping("/v1/{organizationId}/hitf-configs/value")
    ResponseEntity<String> getConfigValue(@PathVariable("organizationId") Long organizationId,
                                          @RequestParam("configCode") String configCode,
                                          @RequestParam(defaultValue = "true") Boolean nullableGetFromSite);

}
