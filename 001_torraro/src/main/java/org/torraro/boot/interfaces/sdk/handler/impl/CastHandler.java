/*
 * Applies published value-mapping lines to request and response packets as one step in a parameter
 * handler chain, then always passes control on to the next handler unless mapping throws. For each
 * phase it checks the interface request method and whether the interface or a composite
 * application instance has a cast id for that phase. It then loads the cast lines, preferring the
 * application instance's lines, from cache or a remote source, and keeps only PUBLISHED lines. The
 * payload, data type and lines go to the packet mapping template, and the mapped text is written
 * back through a setter. SOAP request mapping is skipped in the chain and is instead done through
 * handleRequestPacketProcess, which returns the mapped string.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import com.fasterxml.jackson.core.type.TypeReference;

import io.pelnetro.core.exception.CommonException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.InterfaceMonitorDTO;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.helper.CastCacheHelper;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.infra.constant.MappingLevelEnum;
import org.torraro.boot.interfaces.sdk.constant.RequestMethod;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.ParamHandler;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.boot.interfaces.template.PacketMappingTemplate;
import org.torraro.boot.interfaces.template.support.DesensitizationUtils;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.torraro.core.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * As a Spring component with no scope annotation it is a singleton, so every invocation in the
 * chain path shares the same globalDataMap instance.
 */
@Component
public class CastHandler implements ParamHandler {
    /**
     * Status code a cast line must carry to be applied; lines with any other status are dropped
     * both when loaded and again before mapping.
     */
    private static final String STATUS_PUBLISHED = "PUBLISHED";

    private static final Logger logger = LoggerFactory.getLogger(CastHandler.class);

    /**
     * Parameter values grouped under the keys GET, BODY and HEADER, each holding a name-to-value
     * map; it is attached to every published line mapped through handlePacketProcess.
     */
    private Map<String, Object> globalDataMap = new ConcurrentHashMap<>(8);

    private final InterfaceFeignClient interfaceFeignClient;
    private final PacketMappingTemplate packetValueMappingTemplate;
    private final InterfaceServerCacheHelper interfaceServerCacheHelper;

    @Autowired
    public CastHandler(InterfaceFeignClient interfaceFeignClient,
                       PacketMappingTemplate packetValueMappingTemplate,
                       InterfaceServerCacheHelper interfaceServerCacheHelper) {
        this.interfaceFeignClient = interfaceFeignClient;
        this.packetValueMappingTemplate = packetValueMappingTemplate;
        this.interfaceServerCacheHelper = interfaceServerCacheHelper;
    }

    @Override
    public String name() {
        return "报文数据映射处理";
    }

    @Override
    public void doHandlerRequest(Long tenantId,
                                 String namespace,
                                 String serverCode,
                                 String interfaceCode,
                                 RequestPayloadDTO payloadDTO,
                                 DefaultParamHandlerChainImpl chain,
                                 ApiInvokeContext apiInvokeContext) {
        // StringUtils.contains is a substring test that returns false for a null method, so
        // interfaces with no request method are still mapped and only methods containing CONTEXT
        // skip it.
        if (!StringUtils.contains(apiInvokeContext.getAnInterface().getRequestMethod(), RequestMethod.CONTEXT.name())) {
            try {
                handlePacketProcess(tenantId, namespace, serverCode, interfaceCode, MappingLevelEnum.REQUEST.name(), payloadDTO, apiInvokeContext);
            } catch (Exception e) {
                logger.error("request packet value mapping failed, {}", e.getMessage(), e);
                // Any mapping failure is wrapped in a CommonException carrying a localized message
                // plus the cause, so the chain below is not reached for this request.
                throw new CommonException(MessageAccessor.getMessage("error.hitf.packet_mapping.req_value_mapping_failed", new Object[]{ExceptionUtils.getMessage(e)}).getDesc(), e);
            }
        }
        // Reached after mapping succeeds or is skipped, so the next handler sees the possibly
        // rewritten payload.
        chain.doHandleRequest(tenantId, namespace, serverCode, interfaceCode, payloadDTO, apiInvokeContext);
    }

    @Override
    public void doHandlerResponse(Long tenantId,
                                  String namespace,
                                  String serverCode,
                                  String interfaceCode,
                                  ResponsePayloadDTO responsePayloadDTO,
                                  DefaultParamHandlerChainImpl chain,
                                  ApiInvokeContext apiInvokeContext) {
        if (!StringUtils.contains(apiInvokeContext.getAnInterface().getRequestMethod(), RequestMethod.CONTEXT.name())) {
            try {
                // Both the MDC trace insertion and the mapping happen only when this check passes;
                // the finally block below runs either way.
                if (determineWillProcess(responsePayloadDTO)) {
                    insertMdcTraceInfo(responsePayloadDTO);
                    handlePacketProcess(tenantId, namespace, serverCode, interfaceCode, MappingLevelEnum.RESPONSE.name(), responsePayloadDTO, apiInvokeContext);
                }
            } catch (Exception e) {
                logger.error("response packet value mapping failed, {}", e.getMessage(), e);
                throw new CommonException(MessageAccessor.getMessage("error.hitf.packet_mapping.res_value_mapping_failed", new Object[]{ExceptionUtils.getMessage(e)}).getDesc(), e);
            } finally {
                // Cleared whether the check failed, mapping succeeded or mapping threw, so trace
                // entries do not stay on the thread for later work.
                removeMdcTraceInfo();
            }
        }
        chain.doHandleResponse(tenantId, namespace, serverCode, interfaceCode, responsePayloadDTO, apiInvokeContext);
    }

    @SuppressWarnings("unchecked")
    private void initGlobalDataMap(Long tenantId, String namespace, String serverCode, String interfaceCode, RequestPayloadDTO payloadDTO) {
        // For a group key, returns a consumer that copies the map entry whose key equals the
        // parameter name into that group with putIfAbsent, using the parameter's default value
        // when the entry's value is null. When the source map is null or empty, the whole group
        // entry is replaced by a new map holding only this parameter's default value.
        Function<String, BiConsumer<DocumentParamDTO, Map<String, ?>>> paramMapResolver = groupKey -> (docParam, map) -> {
            if (MapUtils.isNotEmpty(map)) {
                map.entrySet().stream()
                        .filter(entry -> Objects.equals(entry.getKey(), docParam.getParamName()))
                        .forEach(entry -> ((Map<String, Object>) globalDataMap.computeIfAbsent(groupKey, key -> new HashMap<>(8)))
                                .putIfAbsent(entry.getKey(), ObjectUtils.defaultIfNull(entry.getValue(), docParam.getDefaultValue())));
            } else {
                Map<String, Object> headerDocParamMap = new HashMap<>(1);
                headerDocParamMap.put(docParam.getParamName(), docParam.getDefaultValue());
                globalDataMap.put(groupKey, headerDocParamMap);
            }
        };

        // 该请求内所有参数
        List<DocumentParamDTO> documentParamDTOList = interfaceServerCacheHelper.fetchAllParam(tenantId, namespace, serverCode, interfaceCode);

        // 查出所有的 Param Type
        List<String> paramTypes = Arrays.asList("GET", "BODY", "HEADER");
        // Only REQ parameters of each type are handled; GET values come from the request parameter
        // map, BODY from the body map and HEADER from the header map, each stored under the
        // matching group key.
        paramTypes.forEach(paramType -> {
            // 查询请求入参 REQ 参数
            List<DocumentParamDTO> typeDocumentParamDTOList = findRequiredDocumentParamByType(paramType, documentParamDTOList);
            typeDocumentParamDTOList.forEach(documentParamDTO -> {
                if ("GET".equals(documentParamDTO.getParamType())) {
                    paramMapResolver.apply(paramType).accept(documentParamDTO, payloadDTO.getRequestParamMap());
                }

                // 记录 Body 类型参数
                if ("BODY".equals(documentParamDTO.getParamType())) {
                    paramMapResolver.apply(paramType).accept(documentParamDTO, payloadDTO.getBodyParamMap());
                }

                if ("HEADER".equals(documentParamDTO.getParamType())) {
                    paramMapResolver.apply(paramType).accept(documentParamDTO, payloadDTO.getHeaderParamMap());
                }
            });
        });
        // 从当前 HTTP 请求中补充 GET 和 HEADER 参数
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        // Skipped when no request attributes are bound to the current thread. Because putIfAbsent
        // is used, values already taken from the payload win and the HTTP request only fills names
        // still missing; BODY parameters are not read here.
        if (requestAttributes != null) {
            HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
            paramTypes.forEach(paramType -> {
                // 查询请求入参 REQ 参数
                List<DocumentParamDTO> typeDocumentParamDTOList = findRequiredDocumentParamByType(paramType, documentParamDTOList);
                typeDocumentParamDTOList.forEach(documentParamDTO -> {
                    if ("GET".equals(documentParamDTO.getParamType())) {
                        ((Map<String, Object>) globalDataMap.computeIfAbsent("GET", k -> new HashMap<>(8)))
                                .putIfAbsent(documentParamDTO.getParamName(),
                                        ObjectUtils.defaultIfNull(request.getParameter(documentParamDTO.getParamName()),
                                                documentParamDTO.getDefaultValue()));
                    }

                    if ("HEADER".equals(documentParamDTO.getParamType())) {
                        ((Map<String, Object>) globalDataMap.computeIfAbsent("HEADER", k -> new HashMap<>(8)))
                                .putIfAbsent(documentParamDTO.getParamName(),
                                        ObjectUtils.defaultIfNull(request.getHeader(documentParamDTO.getParamName()),
                                                documentParamDTO.getDefaultValue()));
                    }
                });
            });
        }
    }

    private void handlePacketProcess(Long tenantId,
                                     String namespace,
                                     String serverCode,
                                     String interfaceCode,
                                     String castLevel,
                                     Object payloadDTO,
                                     ApiInvokeContext apiInvokeContext) {
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();

        // 校验接口是否支持报文数据映射处理阶段
        if (support(interfaceDTO, castLevel, apiInvokeContext)) {
            // The empty branch has no effect; execution continues the same way for request and
            // response payloads.
            if (payloadDTO instanceof RequestPayloadDTO) {
            }

            // SOAP 类型的请求映射不在此处执行
            if ("SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType()) && MappingLevelEnum.REQUEST.name().equals(castLevel)) {
                return;
            }

            InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
            // EnumUtils.getEnum returns null for a null or unknown service type, so dataType may
            // be null and is passed on as is.
            PacketDataTypeEnum dataType = EnumUtils.getEnum(PacketDataTypeEnum.class, interfaceServerDTO.getServiceType());

            final List<ValueMappingLineConfigVO> valueMappingLineConfigVOList;
            // 读取转换器
            ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
            // A composite application instance takes priority: its lines are looked up by the
            // instance's tenant and application code, otherwise by the interface's tenant,
            // namespace, server and interface code.
            if (applicationInstDTO != null) {
                valueMappingLineConfigVOList = fetchApplicationInstCastFromCacheFirst(applicationInstDTO.getTenantId(), applicationInstDTO.getApplicationCode(), interfaceCode, castLevel);
            } else {
                valueMappingLineConfigVOList = fetchCastFromCacheFirst(interfaceDTO.getTenantId(), namespace, serverCode, interfaceCode, castLevel);
            }

            InterfaceMonitorDTO interfaceMonitor = apiInvokeContext.getInterfaceMonitor();
            // Trace logs stay on unless a monitor exists with a non-null invoke details flag other
            // than YES; for example a flag of NO gives false, while a missing monitor or flag
            // gives true.
            boolean enableTraceMappingLogs = Optional.ofNullable(interfaceMonitor).map(InterfaceMonitorDTO::getInvokeDetailsFlag)
                    .map(BaseConstants.Flag.YES::equals).orElse(true);
            // 提取请求或响应报文
            String payload = EnumUtils.getEnum(MappingLevelEnum.class, castLevel).extractPayload(payloadDTO);
            Consumer<String> payloadSetter = EnumUtils.getEnum(MappingLevelEnum.class, castLevel).extractPayloadSetter(payloadDTO, null);
            // A null interface tenant falls back to the default tenant id for the mapping config.
            innerMappingProcess(ObjectUtils.defaultIfNull(interfaceDTO.getTenantId(), BaseConstants.DEFAULT_TENANT_ID), globalDataMap,
                    valueMappingLineConfigVOList, enableTraceMappingLogs, dataType, payload, payloadSetter, apiInvokeContext);
        }
    }

    /**
     * Builds a config holding only the desensitization lines for the given phase, or returns null
     * when there are none. The tenant comes from the interface server, and the application
     * instance branch uses the interface DTO's code while the other branch uses the context's
     * code.
     */
    public ConfigVO getDesensitizeValueConfig(final ApiInvokeContext apiInvokeContext, final String castLevel) {
        InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
        InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
        Long tenantId = interfaceServerDTO.getTenantId();
        String namespace = apiInvokeContext.getNamespace();
        String serverCode = apiInvokeContext.getServerCode();
        String interfaceCode = apiInvokeContext.getInterfaceCode();

        PacketDataTypeEnum dataType = EnumUtils.getEnum(PacketDataTypeEnum.class, interfaceServerDTO.getServiceType());

        final List<ValueMappingLineConfigVO> valueMappingLineConfigVOList;
        // 读取转换器
        ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
        if (applicationInstDTO != null) {
            valueMappingLineConfigVOList = fetchApplicationInstCastFromCacheFirst(applicationInstDTO.getTenantId(), applicationInstDTO.getApplicationCode(), interfaceDTO.getInterfaceCode(), castLevel);
        } else {
            valueMappingLineConfigVOList = fetchCastFromCacheFirst(tenantId, namespace, serverCode, interfaceCode, castLevel);
        }

        List<ValueMappingLineConfigVO> desensitizeCastList = DesensitizationUtils.getOnlyDesensitization(valueMappingLineConfigVOList);
        if (CollectionUtils.isEmpty(desensitizeCastList)) {
            return null;
        }

        ConfigVO desensitizeValueConfig = new ConfigVO();
        desensitizeValueConfig.setDataType(dataType);
        desensitizeValueConfig.setValueMappingConfig(new ValueMappingConfigVO(desensitizeCastList));

        return desensitizeValueConfig;
    }

    /**
     * Only SOAP requests are mapped here; a null context or a non-SOAP service returns the payload
     * unchanged. The AtomicReference lets the setter lambda store the result, so if mapping never
     * runs because it is unsupported, the content is blank or no published lines exist, the
     * original payload is returned.
     */
    public String handleRequestPacketProcess(String payload, ApiInvokeContext apiInvokeContext) {
        if (apiInvokeContext != null
                && "SOAP".equals(apiInvokeContext.getInterfaceServer().getServiceType())) {
            InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();
            AtomicReference<String> payloadValue = new AtomicReference<>(payload);
            // 校验接口是否支持报文数据映射处理阶段
            if (support(interfaceDTO, MappingLevelEnum.REQUEST.name(), apiInvokeContext)) {
                InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
                PacketDataTypeEnum dataType = EnumUtils.getEnum(PacketDataTypeEnum.class, interfaceServerDTO.getServiceType());

                final List<ValueMappingLineConfigVO> valueMappingLineConfigVOList;
                // 读取转换器
                ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
                if (applicationInstDTO != null) {
                    valueMappingLineConfigVOList = fetchApplicationInstCastFromCacheFirst(applicationInstDTO.getTenantId(), applicationInstDTO.getApplicationCode(), apiInvokeContext.getInterfaceCode(), MappingLevelEnum.REQUEST.name());
                } else {
                    valueMappingLineConfigVOList = fetchCastFromCacheFirst(interfaceDTO.getTenantId(), apiInvokeContext.getNamespace(), apiInvokeContext.getServerCode(), apiInvokeContext.getInterfaceCode(), MappingLevelEnum.REQUEST.name());
                }
                // The monitor is read from the server cache helper rather than taken from the
                // context, with the same default of enabled trace logs when it or its flag is
                // missing.
                InterfaceMonitorDTO interfaceMonitor = interfaceServerCacheHelper.fetchMonitor(interfaceDTO.getTenantId(), apiInvokeContext.getNamespace(), apiInvokeContext.getServerCode(), apiInvokeContext.getInterfaceCode(),
                        InterfaceMonitorDTO.class);
                boolean enableTraceMappingLogs = Optional.ofNullable(interfaceMonitor).map(InterfaceMonitorDTO::getInvokeDetailsFlag)
                        .map(BaseConstants.Flag.YES::equals).orElse(true);
                // A new empty map is passed as the global data, so this path does not use the
                // component's shared globalDataMap.
                innerMappingProcess(ObjectUtils.defaultIfNull(interfaceDTO.getTenantId(), BaseConstants.DEFAULT_TENANT_ID), new HashMap<>(), valueMappingLineConfigVOList,
                        enableTraceMappingLogs, dataType, payload, payloadValue::set, apiInvokeContext);
            }
            return payloadValue.get();
        }
        return payload;
    }

    /**
     * Maps content only when it is non-blank and at least one PUBLISHED line exists; otherwise the
     * callback is never called and the caller's payload stays as it was. A null line list also
     * does nothing.
     */
    private void innerMappingProcess(Long organizationId,
                                     Map<String, Object> globalDataMap,
                                     List<ValueMappingLineConfigVO> valueMappingLineConfigs,
                                     boolean enableTraceMappingLogs,
                                     PacketDataTypeEnum dataType,
                                     String content,
                                     Consumer<String> resultCallback,
                                     ApiInvokeContext apiInvokeContext) {
        // peek sets the global data map on each published line object itself, so the line objects
        // from the fetch methods carry it after this call.
        Optional.ofNullable(valueMappingLineConfigs)
                .map(list -> list.stream().filter(c -> STATUS_PUBLISHED.equals(c.getStatusCode())).peek(c -> c.setGlobalDataMap(globalDataMap)).collect(Collectors.toList()))
                .ifPresent(castLines -> {
                    if (StringUtils.isNotBlank(content) && CollectionUtils.isNotEmpty(castLines)) {
                        // The stopwatch times only the template mapping call, and its summary is
                        // logged at debug level with the invoke key read from MDC.
                        StopWatch stopWatch = new StopWatch("数据映射 - Cast");
                        if (logger.isDebugEnabled()) {
                            logger.debug("@@@ [Beg | invoke key: {}] cast packet content", MDC.get("invokeKey"));
                        }
                        stopWatch.start();
                        ValueMappingConfigVO valueMappingConfig = new ValueMappingConfigVO();
                        valueMappingConfig.setValueMappingLineConfigs(valueMappingLineConfigs);
                        ConfigVO config = new ConfigVO();
                        config.setDataType(dataType);
                        config.setTenantId(organizationId);
                        config.setValueMappingConfig(valueMappingConfig);
                        config.setEnableTraceMappingLogs(enableTraceMappingLogs);
                        String result = packetValueMappingTemplate.mapping(content, config, apiInvokeContext);
                        stopWatch.stop();
                        if (logger.isDebugEnabled()) {
                            logger.debug("@@@ [End | invoke key: {}] cast packet content, timing: {}", MDC.get("invokeKey"), stopWatch.shortSummary());
                        }
                        // The template's result is handed back through the callback, which writes
                        // it into the payload DTO or the SOAP result holder.
                        resultCallback.accept(result);
                    }
                });
    }

    /**
     * Keeps parameters whose type equals the given type and whose action type is REQ; a null or
     * empty input gives an immutable empty list.
     */
    private List<DocumentParamDTO> findRequiredDocumentParamByType(String type, List<DocumentParamDTO> documentParamDTOList) {
        if (CollectionUtils.isEmpty(documentParamDTOList)) {
            return Collections.emptyList();
        }
        List<DocumentParamDTO> result = documentParamDTOList.stream().filter(item ->
                Objects.equals(type, item.getParamType())
                && Objects.equals("REQ", item.getActionType())
        ).collect(Collectors.toList());
        if (logger.isDebugEnabled()) {
            logger.debug("Param Type [{}], Default Required Document Param Size：{}", type, result.size());
        }
        return result;
    }

    /**
     * Passes three lambdas to LambdaUtils.cacheFirstLoad: a cache read of all cast lines for the
     * interface and phase, a load through the operate service, and a write-back storing each
     * loaded line in both the interface cast cache and the per-cast line cache, keyed by line id.
     * A null result becomes an empty list, and only PUBLISHED lines are returned.
     */
    private List<ValueMappingLineConfigVO> fetchCastFromCacheFirst(Long organizationId,
                                                                   String namespace,
                                                                   String serverCode,
                                                                   String interfaceCode,
                                                                   String castLevel) {
        // Read once here and captured by the loader lambda below.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();
        List<ValueMappingLineConfigVO> castLineDTOList = LambdaUtils.cacheFirstLoad(() -> interfaceServerCacheHelper
                        .fetchAllCastDetail(organizationId, namespace, serverCode, interfaceCode, castLevel),
                () -> supportInstance.getCastConfig(organizationId, namespace, serverCode, interfaceCode, castLevel),
                castLineDtoList -> castLineDtoList.forEach(castLineDTO -> {
                    InterfaceServerCacheHelper.cacheCastDetail(organizationId, namespace, serverCode, interfaceCode, castLevel, castLineDTO.getCastLineId(), castLineDTO);
                    CastCacheHelper.cacheCastLine(castLineDTO.getTenantId(), castLineDTO.getCastCode(), castLevel, castLineDTO.getCastLineId(), castLineDTO);
                })

        );
        // 仅保留已发布的映射配置
        return Optional.ofNullable(castLineDTOList).map(list -> list.stream().filter(c -> STATUS_PUBLISHED.equals(c.getStatusCode())).collect(Collectors.toList())).orElse(Collections.emptyList());
    }

    /**
     * Same cache-first pattern keyed by application code, with the loader calling the Feign
     * client. A null response becomes an empty list, and the error callback only logs the failure
     * message, so a failed load yields no lines rather than an exception from this method.
     */
    private List<ValueMappingLineConfigVO> fetchApplicationInstCastFromCacheFirst(Long organizationId, String applicationCode, String interfaceCode, String castLevel) {
        List<ValueMappingLineConfigVO> castLineDTOList = LambdaUtils.cacheFirstLoad(() -> interfaceServerCacheHelper.fetchApplicationInstAllCastDetail(organizationId, applicationCode, interfaceCode, castLevel),
                () -> Optional.ofNullable(ResponseUtils.getResponse(interfaceFeignClient.loadMatchedApplicationInstCastConfig(organizationId,
                        applicationCode, interfaceCode, castLevel), new TypeReference<List<ValueMappingLineConfigVO>>() {
                }, ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL, ex ->
                        logger.error("error occurs when fetch mapping configs, cause {}", ex.getMessage()))
                ).orElse(Collections.emptyList()),
                castLineDtoList -> castLineDtoList.forEach(castLineDTO -> {
                    InterfaceServerCacheHelper.cacheApplicationInstCastDetail(organizationId, applicationCode, interfaceCode, castLevel, castLineDTO.getCastLineId(), castLineDTO);
                    CastCacheHelper.cacheCastLine(castLineDTO.getTenantId(), castLineDTO.getCastCode(), castLevel, castLineDTO.getCastLineId(), castLineDTO);
                }));
        // 仅保留已发布的映射配置
        return Optional.ofNullable(castLineDTOList).map(list -> list.stream().filter(c -> STATUS_PUBLISHED.equals(c.getStatusCode())).collect(Collectors.toList())).orElse(Collections.emptyList());
    }

    /**
     * True when either the interface qualifies, meaning it is non-null, not asynchronous (flag
     * null or NO) and has a cast id for the phase, or a composite application instance has a cast
     * id for the phase. For example, an asynchronous interface whose composite instance has a
     * request cast id still gives true for REQUEST.
     */
    private boolean support(InterfaceDTO interfaceDTO, String castLevel, ApiInvokeContext apiInvokeContext) {
        // 当前接口必须为非异步请求
        // 当且仅当该 id 存在才执行映射处理逻辑
        boolean interfaceSupport = Objects.nonNull(interfaceDTO)
                && (Objects.isNull(interfaceDTO.getAsyncFlag()) || Objects.equals(BaseConstants.Flag.NO, interfaceDTO.getAsyncFlag()))
                && (MappingLevelEnum.REQUEST.name().equals(castLevel)
                ? Objects.nonNull(interfaceDTO.getRequestCastId())
                : Objects.nonNull(interfaceDTO.getResponseCastId()));

        // 组合接口数据映射
        ApplicationInstDTO applicationInstDTO = apiInvokeContext.getCompositeApplicationInst();
        boolean compositeSupport = false;
        if (applicationInstDTO != null) {
            compositeSupport = MappingLevelEnum.REQUEST.name().equals(castLevel)
                    ? Objects.nonNull(applicationInstDTO.getRequestCastId())
                    : Objects.nonNull(applicationInstDTO.getResponseCastId());
        }

        return interfaceSupport || compositeSupport;
    }

    @Override
    public int getOrder() {
        return 2;
    }
}
