package org.torraro.boot.interfaces.monitor.service;

import java.util.List;
import java.util.Map;

import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.dto.SupportTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.TraceLogDTO;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;

/**
 * interfaceServer操作服务
 */
public interface InterfaceOperateService {

    /**
     * 异步处理接口入/出站的日志并且触发告警
     *
     * @param apiInvokeRecord  本次调用记录
     * @param apiInvokeContext 接口请求上下文
     */
    void asyncSaveLogAndAlert(ApiInvokeRecord apiInvokeRecord, ApiInvokeContext apiInvokeContext);

    /**
     * 统计接口调用情况
     *
     * @param traceLogList 日志列表
     */
    void saveInvokeStatistics(List<TraceLogDTO> traceLogList);

    /**
     * @return 获取当前bean实现的类型
     */
    SupportTypeEnum getSupportType();

    /**
     * 查询接口服务
     *
     * @param tenantId   租户Id
     * @param namespace  命名空间
     * @param serverCode 服务编码
     * @return 接口服务
     */
    <T> T getInterfaceServer(Long tenantId, String namespace, String serverCode);

    /**
     * 查询接口
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @return 接口信息
     */
    <T> T getInterface(Long tenantId, String namespace, String serverCode, String interfaceCode);

    /**
     * 查询接口的监控配置
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @return 接口的监控配置
     */
    <T> T getMonitor(Long tenantId, String namespace, String serverCode, String interfaceCode);

    /**
     * 查询接口头的文档定义
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @return 接口头的文档定义
     */
    <T> T getDocument(Long tenantId, String namespace, String serverCode, String interfaceCode);

    /**
     * 查询文档参数列表
     *
     * @param tenantId   租户Id
     * @param namespace  命名空间
     * @param serverCode 服务编码
     * @return 文档参数列表
     */
    List<DocumentParamDTO> queryAllDocParams(Long tenantId, String namespace, String serverCode);

    /**
     * 查询接口模型参数
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @return 接口模型参数列表
     */
    <T> T getModelConfig(Long tenantId, String namespace, String serverCode, String interfaceCode);

    /**
     * 查询转换包头的基本配置
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @param type          类型
     * @return 转换包头的基本配置
     */
    <T> T getTransform(Long tenantId, String namespace, String serverCode, String interfaceCode, String type);

    /**
     * 查询转换包头的参数转换配置
     *
     * @param tenantId      租户Id
     * @param namespace     命名空间
     * @param serverCode    服务编码
     * @param interfaceCode 接口编码
     * @param type          类型
     * @return 转换包头的参数转换配置
     */
    <T> T getCastConfig(Long tenantId, String namespace, String serverCode, String interfaceCode, String type);

    /**
     * 查询应用信息
     *
     * @param tenantId       租户id
     * @param interfaceId    接口id
     * @return 应用信息
     */
    Map<String, String> queryApplication(Long tenantId, Long interfaceId);

    /**
     * 查询租户
     *
     * @param tenantNum 租户编码
     * @return 租户信息
     */
    <T> T getTenant(String tenantNum);

    /**
     * 查询基础配置
     *
     * @param tenantId   租户id
     * @param configCode 配置编码
     * @return 配置值
     */
    String getBasicConfig(Long tenantId, String configCode);


}
