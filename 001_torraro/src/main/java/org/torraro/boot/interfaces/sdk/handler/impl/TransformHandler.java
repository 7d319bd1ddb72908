/*
 * Applies configured field-mapping transforms to request and response payloads as one step in a
 * parameter handler chain, then passes the payload on to the next handler. Both directions skip
 * transformation when the interface's request method contains CONTEXT. Otherwise
 * handlePacketProcess picks a mapping config, preferring one tied to the composite application
 * instance and falling back to the interface-level one, each looked up cache first.
 * innerMappingProcess applies only published configs that have a script and a type, and only to
 * non-blank content; it builds a ConfigVO through getConfigVO and writes the mapped text back
 * through a callback. SOAP request bodies are skipped inside the chain and are mapped instead
 * through handleRequestPacketSoapProcess, which returns the mapped string. Mapping failures inside
 * the chain are logged and rethrown as CommonException with a localized message.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import com.fasterxml.jackson.core.type.TypeReference;

import io.pelnetro.core.exception.CommonException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.FieldMappingConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceMonitorDTO;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.infra.constant.MappingLevelEnum;
import org.torraro.boot.interfaces.sdk.constant.RequestMethod;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.boot.interfaces.template.PacketMappingTemplate;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.torraro.core.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * <p>
 * 数据转换处理器
 * </p>
 */
@Component
public class TransformHandler implements ParamHandler {
    /**
     * innerMappingProcess applies a config only when its status code equals this value; a config
     * with any other status is silently ignored.
     */
    private static final String STATUS_PUBLISHED = "PUBLISHED";

    private final static Logger logger = LoggerFactory.getLogger(TransformHandler.class);

    /**
     * Used only by fetchCompositeTransformCacheFirst to load composite application mapping configs
     * when the cache has none.
     */
    private final InterfaceFeignClient interfaceFeignClient;
    /**
     * Does the actual payload mapping, given the content and a ConfigVO built by getConfigVO.
     */
    private final PacketMappingTemplate packetFieldMappingTemplate;
    /**
     * Reads both interface-level and composite mapping configs; writing to the cache goes through
     * its static methods.
     */
    private final InterfaceServerCacheHelper interfaceServerCacheHelper;

    /**
     * @param interfaceFeignClient      API-Feign
     * @param packetFieldMappingTemplate     数据转换模板方法
     * @param interfaceServerCacheHelper 缓存工具
     */
    @Autowired
    public TransformHandler(InterfaceFeignClient interfaceFeignClient,
                            PacketMappingTemplate packetFieldMappingTemplate,
                            InterfaceServerCacheHelper interfaceServerCacheHelper) {
        this.interfaceFeignClient = interfaceFeignClient;
        this.packetFieldMappingTemplate = packetFieldMappingTemplate;
        this.interfaceServerCacheHelper = interfaceServerCacheHelper;
    }

    /**
     * 请求数据转换
     */
    @Override
    public void doHandlerRequest(Long tenantId, String namespace, String serverCode, String interfaceCode,
                                 RequestPayloadDTO requestPayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain,
                                 ApiInvokeContext apiInvokeContext) {
        // 请求上下文不走转换，直接处理数据到下一个处理链
        if (!StringUtils.contains(apiInvokeContext.getAnInterface().getRequestMethod(), RequestMethod.CONTEXT.name())) {
            // A failure here, including one raised by the mapping template, becomes a
            // CommonException, so the chain is not continued for this request.
            try {
                handlePacketProcess(tenantId, namespace, serverCode, interfaceCode,
                        "REQUEST", requestPayloadDTO, apiInvokeContext);
            } catch (Exception e) {
                logger.error("request packet field mapping failed, {}", e.getMessage(), e);
                // The message key gets one argument, the cause's message from
                // ExceptionUtils.getMessage, and the original exception stays attached as the
                // cause.
                throw new CommonException(MessageAccessor.getMessage("error.hitf.packet_mapping.req_field_mapping_failed",
                        new Object[]{ExceptionUtils.getMessage(e)}).getDesc(), e);
            }
        }
        // Reached for CONTEXT interfaces and after a successful mapping, so the next handler sees
        // the payload as rewritten by this step.
        defaultParamHandlerChain.doHandleRequest(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, apiInvokeContext);
    }

    /**
     * 响应数据转换
     */
    @Override
    public void doHandlerResponse(Long tenantId, String namespace, String serverCode, String interfaceCode,
                                  ResponsePayloadDTO responsePayloadDTO, DefaultParamHandlerChainImpl defaultParamHandlerChain,
                                  ApiInvokeContext apiInvokeContext) {
        if (!StringUtils.contains(apiInvokeContext.getAnInterface().getRequestMethod(), RequestMethod.CONTEXT.name())) {
            try {
                // Both the MDC trace entry and the mapping happen only when determineWillProcess
                // accepts this response payload.
                if (determineWillProcess(responsePayloadDTO)) {
                    //为Mdc的日志添加TraceKey
                    insertMdcTraceInfo(responsePayloadDTO);
                    handlePacketProcess(tenantId, namespace, serverCode, interfaceCode,
                            "RESPONSE", responsePayloadDTO, apiInvokeContext);
                }
            } catch (Exception e) {
                logger.error("response packet field mapping failed, {}", e.getMessage(), e);
                throw new CommonException(MessageAccessor.getMessage("error.hitf.packet_mapping.res_field_mapping_failed",
                        new Object[]{ExceptionUtils.getMessage(e)}).getDesc(), e);
            } finally {
                // Runs whenever the non-CONTEXT branch is entered, even if determineWillProcess
                // returned false or mapping threw, so no trace entry stays in the thread's MDC
                // after this handler.
                removeMdcTraceInfo();
            }
        }
        // As for requests, this is only reached when mapping did not throw.
        defaultParamHandlerChain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
    }

    /**
     * 执行明文转换逻辑
     *
     * @param namespace            命名空间
     * @param interfaceCode        接口编码
     * @param transformLevel       处理的层级
     * @param payloadDTO           数据包
     * @param apiInvokeContext     调用上下文
     */
    private void handlePacketProcess(Long tenantId, String namespace, String serverCode,
                                     String interfaceCode, String transformLevel,
                                     Object payloadDTO, ApiInvokeContext apiInvokeContext) {
        // 接口类型是SOAP 在明文转换时跳过SOAP请求类型数据
        if ("SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType())
                && "REQUEST".equals(transformLevel)) {
            // SOAP request bodies are left untouched by the chain; handleRequestPacketSoapProcess
            // maps them.
            return;
        }

        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // 优先获取缓存中的转换规则DTO
        if (supportErrorResponse(interfaceDTO)) {
            // The returned config is not used here; the call only makes sure the error-response
            // config is loaded, and on a miss the loader's write-back step stores it in the cache.
            fetchTransformCacheFirst(interfaceDTO.getTenantId(), namespace, serverCode, interfaceCode, "ERR_RESPONSE");
        }
        // Passes when either the interface or the composite application instance has a transform
        // id for this level.
        if (support(interfaceDTO, transformLevel, apiInvokeContext)) {
            ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
            FieldMappingConfigVO fieldMappingConfig =  null;
            if(applicationInstDTO != null) {
                // A composite config takes priority. Without an application instance, or when the
                // composite lookup yields null, the interface-level lookup below is used.
                fieldMappingConfig = fetchCompositeTransformCacheFirst(applicationInstDTO.getTenantId(), applicationInstDTO.getApplicationCode(), interfaceDTO.getInterfaceCode(), transformLevel);
            }
            if (fieldMappingConfig == null) {
                fieldMappingConfig = fetchTransformCacheFirst(interfaceDTO.getTenantId(), namespace, serverCode, interfaceCode, transformLevel);
            }
            if (fieldMappingConfig == null) {
                // With no config at either level the payload stays as it is.
                return;
            }
            InterfaceMonitorDTO interfaceMonitor = apiInvokeContext.getInterfaceMonitor();
            // Trace logs default to on when there is no monitor or its flag is null. Only a
            // present flag other than YES turns them off.
            boolean enableTraceMappingLogs = Optional.ofNullable(interfaceMonitor)
                    .map(InterfaceMonitorDTO::getInvokeDetailsFlag)
                    .map(BaseConstants.Flag.YES::equals)
                    .orElse(true);
            // 根据处理级别来从转换信息中拿到转换数据和封装设置的方法引用
            String payload = EnumUtils.getEnum(MappingLevelEnum.class, transformLevel).extractPayload(payloadDTO);
            Consumer<String> payloadSetter = EnumUtils.getEnum(MappingLevelEnum.class, transformLevel)
                    .extractPayloadSetter(payloadDTO, fieldMappingConfig.getTransformType());
            // A null interface tenant falls back to the default tenant id for the mapping config.
            innerMappingProcess(ObjectUtils.defaultIfNull(interfaceDTO.getTenantId(), BaseConstants.DEFAULT_TENANT_ID),
                    fieldMappingConfig, enableTraceMappingLogs, payload, payloadSetter, apiInvokeContext);
        }
    }

    /**
     * 请求报文转换
     *
     * @param payload    请求报文原文
     * @return 实际请求报文原文
     */
    public String handleRequestPacketSoapProcess(String payload, ApiInvokeContext apiInvokeContext) {
        // 接口类型不为SOAP，不进行字段映射
        if (Objects.isNull(apiInvokeContext) || !"SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType())) {
            // With a null context or a non-SOAP service the input is returned unchanged.
            return payload;
        }

        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        // 优先获取缓存中的转换规则DTO
        if (supportErrorResponse(interfaceDTO)) {
            fetchTransformCacheFirst(interfaceDTO.getTenantId(), apiInvokeContext.getNamespace(),
                    apiInvokeContext.getServerCode(), apiInvokeContext.getInterfaceCode(), "ERR_RESPONSE");
        }
        // The holder starts with the original payload. It is returned as is when support fails or
        // no applicable published config exists; otherwise the mapping callback overwrites it.
        AtomicReference<String> payloadValue = new AtomicReference<>(payload);
        if (support(interfaceDTO, "REQUEST", apiInvokeContext)) {
            ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
            FieldMappingConfigVO fieldMappingConfig =  null;
            if(applicationInstDTO != null) {
                fieldMappingConfig = fetchCompositeTransformCacheFirst(applicationInstDTO.getTenantId(), applicationInstDTO.getApplicationCode(), interfaceDTO.getInterfaceCode(), "REQUEST");
            }
            if (fieldMappingConfig == null) {
                // Unlike handlePacketProcess, a null config does not end the method here;
                // innerMappingProcess treats null as nothing to do.
                fieldMappingConfig = fetchTransformCacheFirst(interfaceDTO.getTenantId(), apiInvokeContext.getNamespace(), apiInvokeContext.getServerCode(), apiInvokeContext.getInterfaceCode(), "REQUEST");
            }
            InterfaceMonitorDTO interfaceMonitor = apiInvokeContext.getInterfaceMonitor();
            boolean enableTraceMappingLogs = Optional.ofNullable(interfaceMonitor)
                    .map(InterfaceMonitorDTO::getInvokeDetailsFlag)
                    .map(BaseConstants.Flag.YES::equals)
                    .orElse(true);
              // Passing payloadValue::set as the callback lets this method return the mapped text
              // instead of writing into a DTO.
              innerMappingProcess(ObjectUtils.defaultIfNull(interfaceDTO.getTenantId(), BaseConstants.DEFAULT_TENANT_ID),
                      fieldMappingConfig, enableTraceMappingLogs, payload, payloadValue::set, apiInvokeContext);
        }
        return payloadValue.get();
    }

    /**
     * Maps only when the config is published, has a non-empty script and transform type, and the
     * content is not blank. In every other case the callback is never called and the caller keeps
     * its payload. Exceptions from the template propagate to the caller unchanged.
     */
    private void innerMappingProcess(Long organizationId, FieldMappingConfigVO fieldMappingConfig,
                                     boolean enableTraceMappingLogs, String content, Consumer<String> resultCallback,
                                     ApiInvokeContext apiInvokeContext) {
        Optional.ofNullable(fieldMappingConfig)
                .filter(reqFieldMappingConfigVO -> STATUS_PUBLISHED.equals(reqFieldMappingConfigVO.getStatusCode())
                        && StringUtils.isNotEmpty(reqFieldMappingConfigVO.getTransformScript())
                        && StringUtils.isNotEmpty(reqFieldMappingConfigVO.getTransformType()))
                .ifPresent(reqFieldMappingConfigVO -> {
                    if (StringUtils.isNotBlank(content)) {
                        // The stopwatch always runs, but its summary is logged only at debug
                        // level. invokeKey is read from the MDC, where the response path puts
                        // trace info before mapping.
                        StopWatch stopWatch = new StopWatch("字段映射 - Transform");
                        if (logger.isDebugEnabled()) {
                            logger.debug("@@@ [Beg | invoke key: {}] transform packet content", MDC.get("invokeKey"));
                        }
                        stopWatch.start();
                        ConfigVO config = getConfigVO(organizationId, fieldMappingConfig, enableTraceMappingLogs);
                        // A fresh ConfigVO is built for every call, so the trace flag and tenant
                        // always match the current invocation.
                        String result = this.packetFieldMappingTemplate.mapping(content, config, apiInvokeContext);
                        stopWatch.stop();
                        if (logger.isDebugEnabled()) {
                            logger.debug("@@@ [End | invoke key: {}] transform packet content, timing: {}", MDC.get("invokeKey"), stopWatch.shortSummary());
                        }
                        // The result is handed over even if it is null or empty; deciding what to
                        // do with it is left to the callback.
                        resultCallback.accept(result);
                    }
                });
    }

    // 根据转换类型确定目标数据类型，未知类型按 REST 处理
    private static ConfigVO getConfigVO(Long organizationId, FieldMappingConfigVO fieldMappingConfig, boolean enableTraceMappingLogs) {
        PacketDataTypeEnum dataType;
        // The filter in innerMappingProcess has already ensured that the transform type is
        // non-empty, so this switch never sees null. Example: TEXT_TO_SOAP gives TEXT_SOAP, while
        // an unlisted value such as SOAP_TO_TEXT falls to the default and gives REST.
        switch (fieldMappingConfig.getTransformType()) {
            case "REST_TO_REST":
                dataType = PacketDataTypeEnum.REST;
                break;
            case "REST_TO_SOAP":
                dataType = PacketDataTypeEnum.REST_SOAP;
                break;
            case "SOAP_TO_REST":
                dataType = PacketDataTypeEnum.SOAP_REST;
                break;
            case "SOAP_TO_SOAP":
                dataType = PacketDataTypeEnum.SOAP;
                break;
            case "TEXT_TO_REST":
                dataType = PacketDataTypeEnum.TEXT_REST;
                break;
            case "TEXT_TO_SOAP":
                dataType = PacketDataTypeEnum.TEXT_SOAP;
                break;
            default:
                dataType = PacketDataTypeEnum.REST;
        }
        // The ConfigVO carries the data type, tenant, full mapping config and trace flag to the
        // mapping template in one object.
        ConfigVO config = new ConfigVO();
        config.setDataType(dataType);
        config.setTenantId(organizationId);
        config.setFieldMappingConfig(fieldMappingConfig);
        config.setEnableTraceMappingLogs(enableTraceMappingLogs);
        return config;
    }

    /**
     * 先从缓存里面拿到已发布的规则配置
     *
     * @return 字段映射配置明细
     */
    private FieldMappingConfigVO fetchTransformCacheFirst(Long organizationId, String namespace, String serverCode, String interfaceCode, String transformLevel) {
        // The operate service is read from ApiInvokeContext.HITF_OPERATE_SERVICE when this method
        // is called, and the fallback loader lambda uses that captured instance.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();
        return LambdaUtils.cacheFirstLoad(
                // 从缓存中加载
                () -> interfaceServerCacheHelper.fetchTransform(organizationId, namespace, serverCode, interfaceCode, transformLevel, FieldMappingConfigVO.class),
                // 缓存中不存在，则通过操作服务查询
                () -> supportInstance.getTransform(organizationId, namespace, serverCode, interfaceCode, transformLevel),
                // 将加载到的数据写入缓存
                transformDTO -> InterfaceServerCacheHelper.cacheTransform(organizationId, namespace, serverCode, interfaceCode, transformLevel, transformDTO));
    }

    /**
     * Returns null without touching the cache or Feign when the application code is empty or the
     * tenant is null, which lets callers fall back to the interface-level config.
     */
    private FieldMappingConfigVO fetchCompositeTransformCacheFirst(Long organizationId, String applicationCode,
                                                                   String interfaceCode, String transformLevel) {
        if(StringUtils.isEmpty(applicationCode) || organizationId == null) {
            return null;
        }
        return LambdaUtils.cacheFirstLoad(
                // 从缓存中加载
                () -> interfaceServerCacheHelper.fetchCompositeTransform(organizationId, applicationCode, interfaceCode, transformLevel, FieldMappingConfigVO.class),
                // 缓存中不存在，就通过Feign查询
                () -> Optional
                            .ofNullable(ResponseUtils.getResponse(interfaceFeignClient.listByRelatedCompositeInterface(organizationId, applicationCode, interfaceCode, transformLevel),
                                    new TypeReference<List<FieldMappingConfigVO>>() {}, ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                                    ex -> logger.error("error occurs when fetch mapping configs, cause {}", ex.getMessage()))
                            ).flatMap(list -> list.stream().findAny()).orElse(null),
                // 将加载到的数据写入缓存
                transformDTO -> InterfaceServerCacheHelper.cacheCompositeTransform(organizationId, applicationCode, interfaceCode, transformLevel, transformDTO));
    }

    /**
     * 接口是否支持转换处理
     *
     * @return true 支持转换处理
     */
    private boolean support(InterfaceDTO interfaceDTO, String transformLevel, ApiInvokeContext apiInvokeContext) {
        // Interface-level support needs an interface that is not async (a null flag counts as NO)
        // and a transform id for the level. Any level other than REQUEST checks the response
        // transform id.
        boolean interfaceSupport = Objects.nonNull(interfaceDTO)
                && (Objects.isNull(interfaceDTO.getAsyncFlag()) || Objects.equals(BaseConstants.Flag.NO, interfaceDTO.getAsyncFlag()))
                && ("REQUEST".equals(transformLevel) ? Objects.nonNull(interfaceDTO.getRequestTransformId()) : Objects.nonNull(interfaceDTO.getResponseTransformId()));
        ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
        boolean compositeSupport = false;
        if(applicationInstDTO != null) {
            compositeSupport = "REQUEST".equals(transformLevel) ? Objects.nonNull(applicationInstDTO.getRequestTransformId()) : Objects.nonNull(applicationInstDTO.getResponseTransformId());
        }
        // Either source is enough. For example, an interface with asyncFlag YES still passes for
        // RESPONSE if the composite instance has a response transform id, and the config then
        // comes from the composite lookup.
        return interfaceSupport || compositeSupport;
    }

    /**
     * 接口是否异常支持转换处理
     *
     * @return true 支持转换处理
     */
    private boolean supportErrorResponse(InterfaceDTO interfaceDTO) {
        // Checks only whether an error-response transform id is present; callers use it to preload
        // that config.
        return interfaceDTO != null && interfaceDTO.getErrResponseTransformId() != null;
    }

    @Override
    public int getOrder() {
        // Fixed position of this handler relative to the other ParamHandler implementations.
        return 1;
    }

    @Override
    public String name() {
        // Display name of this handler; it has no effect on the mapping itself.
        return "报文字段映射处理";
    }
}
