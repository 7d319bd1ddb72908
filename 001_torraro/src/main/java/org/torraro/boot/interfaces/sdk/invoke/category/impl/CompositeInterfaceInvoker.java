/*
 * Runs a composite interface by reading its application config from the composite cache, choosing
 * instance interfaces by the application's compose policy (weight, round robin or fanout), and
 * calling each chosen instance on a separate executor task. Each task converts the caller's
 * payload with the instance's request template and calls the invoker for that instance's server
 * category. On failure it may fall back to other enabled instances, then applies the answering
 * instance's response template. All task results are joined: one result is copied out, several are
 * merged into a list with a success, partial_success or fail message. Thread-local
 * ApiInvokeContext values are set on the request thread before submission and cleared in finally
 * blocks, and weight and round-robin selection keep per-instance invoke counts in the composite
 * cache between calls.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.torraro.boot.interfaces.helper.FreeMarkerHelper;
import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeRecord;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.adapter.ParamAdapter;
import org.torraro.boot.interfaces.sdk.cache.helper.CompositeCacheHelper;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.constant.ApplicationCompositeStrategy;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.ApplicationDTO;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstInvokeDTO;
import org.torraro.boot.interfaces.sdk.dto.CustomParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.category.InterfaceInvoker;
import org.torraro.boot.interfaces.sdk.invoke.manager.InterfaceInvokerContainer;
import org.torraro.boot.interfaces.sdk.util.ResponseUtil;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.torraro.core.redis.RedisHelper;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 接口组合服务调用器
 **/
@Service
public class CompositeInterfaceInvoker implements InterfaceInvoker, InternalMonitorEndpoint {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompositeInterfaceInvoker.class);

    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private ParamAdapter paramAdapter;
    @Autowired
    private InterfaceServerCacheHelper interfaceServerCacheHelper;
    /**
     * Runs one task per chosen instance; the operate service is captured into a local on the
     * request thread and set again inside each task, so the task does not depend on the submitting
     * thread's value.
     */
    @Autowired
    @Qualifier("transmittableSecurityExecutor")
    private Executor transmittableSecurityExecutor;

    @Override
    public ResponsePayloadDTO invoke(Long tenantId, String nameSpace,
                                     String serverCode, String interfaceCode,
                                     RequestPayloadDTO requestPayloadDTO,
                                     CustomUserDetails customUserDetails,
                                     ApiInvokeContext apiInvokeContext) {
        // These are the composite's own server and interface; their custom parameters are applied
        // before every sub-call. Only the interface is asserted non-null here.
        InterfaceServerDTO interfaceServerDTO = interfaceServerCacheHelper.fetchInterfaceServer(tenantId, nameSpace, serverCode, InterfaceServerDTO.class);
        InterfaceDTO interfaceDTO = interfaceServerCacheHelper.fetchInterface(tenantId, nameSpace, serverCode, interfaceCode, InterfaceDTO.class);
        Assert.notNull(interfaceDTO, "error.data_invalid");
        // The config map holds entries under key prefixes: "APP" for the application, "INST" for
        // instance interfaces and "INVOKE" for their recent invoke counts. Only the first "APP"
        // entry found is used, and a CommonException is thrown when there is none.
        final Map<String, String> appConfig = CompositeCacheHelper.getAllAppConfig(interfaceDTO.getInterfaceId());
        ApplicationDTO applicationDTO = appConfig.keySet().stream()
                .filter(item -> item.startsWith("APP"))
                .map(item -> redisHelper.fromJson(appConfig.get(item), ApplicationDTO.class)).findFirst()
                .orElseThrow(() -> new CommonException(MessageAccessor.getMessage("error.app_config_ont_found").getDesc()));
        //若应用被禁用，则返回错误信息
        if (!BaseConstants.Flag.YES.equals(applicationDTO.getEnabledFlag())) {
            // Any flag value other than YES, including null, counts as disabled and stops the call
            // before any instance is chosen.
            throw new CommonException(MessageAccessor.getMessage("error.hitf.application.disabled").getDesc());
        }
        //查询出的所有应用实例接口
        List<ApplicationInstDTO> allInstItf = appConfig.keySet().stream()
                .filter(item -> item.startsWith("INST"))
                .map(item -> redisHelper.fromJson(appConfig.get(item), ApplicationInstDTO.class))
                .collect(Collectors.toList());
        //应用实例接口最近执行记录
        List<ApplicationInstInvokeDTO> allInstItfInvokeRecord = appConfig.keySet().stream()
                .filter(item -> item.startsWith("INVOKE"))
                .map(item -> redisHelper.fromJson(appConfig.get(item), ApplicationInstInvokeDTO.class))
                .collect(Collectors.toList());
        //根据选择的策略，找到当前应该执行的应用实例接口
        List<ApplicationInstDTO> applicationInstDtoList = findInvokeInst(applicationDTO, allInstItf, allInstItfInvokeRecord);
        // One future per chosen instance. Weight and round robin choose exactly one, fanout
        // chooses every enabled instance, and findInvokeInst throws rather than return an empty
        // list.
        List<CompletableFuture<ResponsePayloadDTO>> futures = new ArrayList<>(applicationInstDtoList.size());

        // The finally below clears the composite thread locals on the request thread even if
        // building or submitting a task throws.
        try {
            ApiInvokeRecord apiInvokeRecord = apiInvokeContext.getApiInvokeRecord();
            if (apiInvokeRecord != null && apiInvokeRecord.getPlatformLog() != null) {
                // The composite call's platform-log invoke key is published only when a platform
                // log exists; otherwise the thread local is left untouched.
                ApiInvokeContext.HITF_COMPOSITE_SUPER_INVOKE_KEY.set(apiInvokeRecord.getPlatformLog().getInvokeKey());
            }
            // flag set with: whether it's based of a composite interface
            ApiInvokeContext.HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR.set(Boolean.TRUE);

            // monitor service weave into sub executions.
            InterfaceOperateService interfaceOperateService = ApiInvokeContext.HITF_OPERATE_SERVICE.get();
            // Tenant and application code are copied onto each instance because
            // callApplicationInstInvoker looks up the instance's server and interface by that
            // tenant.
            applicationInstDtoList.forEach(applicationInstDTO -> {
                applicationInstDTO.setTenantId(applicationDTO.getTenantId());
                applicationInstDTO.setApplicationCode(applicationDTO.getApplicationCode());

                // The instance is published on the request thread just before its task is
                // submitted, and overwritten on the next iteration. initRequestMethod runs here
                // rather than in the task because it reads the servlet request bound to this
                // thread. Once it has set a method on the shared payload, later iterations return
                // early.
                ApiInvokeContext.HITF_COMPOSITE_APPLICATION_INST.set(applicationInstDTO);
                // preset the request method for composite interface.
                initRequestMethod(requestPayloadDTO);

                // convertRequest works on a clone, so parallel fanout tasks each template their
                // own copy of the payload and never see one another's changes.
                CompletableFuture<ResponsePayloadDTO> future = CompletableFuture.supplyAsync(() -> {
                    RequestPayloadDTO sourceRequestPayload = convertRequest(applicationInstDTO, requestPayloadDTO);
                    ApiInvokeContext.HITF_OPERATE_SERVICE.set(interfaceOperateService);
                    // This writes custom parameter lists onto the shared context object and into
                    // thread locals of the task thread. callApplicationInstInvoker removes those
                    // thread locals in its finally, which is why this is repeated before every
                    // fallback attempt.
                    initCompositeCustomParam(interfaceServerDTO, interfaceDTO, apiInvokeContext);
                    // When the fast-fail flag is YES, a failing sub-call throws here and completes
                    // this future exceptionally. Otherwise the failure comes back as a response
                    // with status "500".
                    ResponsePayloadDTO responsePayloadDTO = callApplicationInstInvoker(applicationInstDTO, sourceRequestPayload, applicationDTO.getFastFailFlag(), customUserDetails, apiInvokeContext);
                    // Tracks which instance produced the current response so that its response
                    // template, not the first instance's, is applied at the end.
                    ApplicationInstDTO answeringInst = applicationInstDTO;

                    // Fallback happens only when the call failed, fast fail is off and the policy
                    // is not fanout. In practice only weight and round robin fall back, each
                    // running a single task.
                    if (!ResponseUtil.checkInvokeSuccess(responsePayloadDTO) &&
                            // 配置了fast fail  或者 是fanout 则直接返回
                            !BaseConstants.Flag.YES.equals(applicationDTO.getFastFailFlag())
                            && !ApplicationCompositeStrategy.FANOUT.name().equals(applicationDTO.getComposePolicy())) {
                        //执行失败后,获取下一个可执行的接口
                        allInstItf.remove(applicationInstDTO);

                        // The failed instance was just removed from allInstItf, so it is not
                        // retried. The chain keeps allInstItf order, which is not sorted by
                        // orderSeq here. Under weight it keeps only instances that still have
                        // quota, judged by the in-memory records.
                        List<ApplicationInstDTO> nextInvokeChain = findNexInvokeInstChain(allInstItf, allInstItfInvokeRecord, applicationDTO.getComposePolicy());
                        // Fallback instances need the same tenant and application code as the
                        // first instance for their server and interface lookups.
                        nextInvokeChain.forEach(nextInvokeApplicationInst -> {
                            nextInvokeApplicationInst.setTenantId(applicationDTO.getTenantId());
                            nextInvokeApplicationInst.setApplicationCode(applicationDTO.getApplicationCode());
                        });
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("======== Attempting Invoke Composition Next Instance, Remains: [{}] ==========",
                                    nextInvokeChain.size());
                        }
                        // Tries each fallback in turn until one succeeds or the chain runs out.
                        // For a chain [B, C], B is called, and C is called only if B fails. The
                        // response from the last attempt is kept even if it also failed.
                        if (!CollectionUtils.isEmpty(nextInvokeChain)) {
                            Iterator<ApplicationInstDTO> iter = nextInvokeChain.iterator();
                            do {
                                ApplicationInstDTO instDTO = iter.next();
                                // Before the last remaining attempt, the preserve indicator on
                                // this thread is switched to FALSE.
                                if (!iter.hasNext()) {
                                    ApiInvokeContext.HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR.set(Boolean.FALSE);
                                }

                                // The previous call's finally removed the custom parameter thread
                                // locals, so they are rebuilt before this attempt.
                                initCompositeCustomParam(interfaceServerDTO, interfaceDTO, apiInvokeContext);
                                // Each fallback converts the original payload with its own request
                                // template. The response below goes through the response template
                                // of the instance that answered.
                                responsePayloadDTO = callApplicationInstInvoker(instDTO, convertRequest(instDTO, requestPayloadDTO), applicationDTO.getFastFailFlag(), customUserDetails, apiInvokeContext);
                                answeringInst = instDTO;
                            } while (!ResponseUtil.checkInvokeSuccess(responsePayloadDTO) && iter.hasNext());
                        }
                    }

                    // Only the final response after any fallbacks is checked. The offline message
                    // built in callApplicationInstInvoker becomes an InvokeTargetException, and a
                    // status of "500" becomes a CommonException that looks up the response message
                    // as a message code. Either exception completes this task's future
                    // exceptionally.
                    if (StringUtils.contains(responsePayloadDTO.getMessage(), "interface server offline")) {
                        throw new InvokeTargetException("error.interface_server_offline",
                                new CommonException(
                                        MessageAccessor.getMessage("error.interface_server_offline", new String[]{responsePayloadDTO.getMessage()})
                                                .getDesc()));
                    } else if (Objects.toString(500).equalsIgnoreCase(responsePayloadDTO.getStatus())) {
                        throw new CommonException(MessageAccessor.getMessage(responsePayloadDTO.getMessage()).getDesc());
                    }

                    // The template's "responseDataConverter" function receives the raw response.
                    // With no mapping class, the response is returned unchanged.
                    if (StringUtils.isNotEmpty(answeringInst.getMappingClass())) {
                        return FreeMarkerHelper.invokeTemplate(answeringInst.getMappingClass(), "responseDataConverter", responsePayloadDTO);
                    }
                    return responsePayloadDTO;
                }, transmittableSecurityExecutor);
                futures.add(future);
            });
        } finally {
            // The preserve indicator is reset to FALSE rather than removed, while the other two
            // values are removed.
            ApiInvokeContext.HITF_COMPOSITE_SUPER_INVOKE_KEY.remove();
            ApiInvokeContext.HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR.set(Boolean.FALSE);
            ApiInvokeContext.HITF_COMPOSITE_APPLICATION_INST.remove();
        }

        // This waits until any one future finishes, and the joins below then wait for the rest. If
        // the first future to finish failed, its exception escapes invoke from here uncaught. A
        // failure seen only in the later joins is caught below and turned into a 500 response.
        CompletableFuture.anyOf(futures.toArray(new CompletableFuture[applicationInstDtoList.size()])).join();

        // This stays empty if the single result is null. The list itself is never empty, because
        // findInvokeInst throws first.
        ResponsePayloadDTO responsePayloadDTO = new ResponsePayloadDTO();
        try {
            // 获取所有返回结果
            List<ResponsePayloadDTO> responsePayloadDtoList = futures.stream().map(CompletableFuture::join).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(responsePayloadDtoList)) {
                final long allCount = responsePayloadDtoList.size();
                // Counts results that ResponseUtil does not judge successful. These counts feed
                // the merged message: 0 of 3 failed gives "success", 1 of 3 gives
                // "partial_success", 3 of 3 gives "fail".
                final long failedCount = responsePayloadDtoList.stream().filter(resp -> !ResponseUtil.checkInvokeSuccess(resp)).count();
                // Takes the first non-null media type among the results, if any, and falls back to
                // the request's media type below.
                String mediaType = responsePayloadDtoList.stream().map(ResponsePayloadDTO::getMediaType).filter(Objects::nonNull).findAny().orElse(null);

                // With several results, every response is serialized to a map and the maps are
                // collected into one list.
                if (responsePayloadDtoList.size() > 1) {
                    // 多个接口将结果合并 这里要封装一下 将payload中的字符串转换成Object
                    List<Map> respList = new ArrayList<>();
                    for (ResponsePayloadDTO resp : responsePayloadDtoList) {
                        final String respJson = objectMapper.writeValueAsString(resp);
                        if (resp.getBody() != null) {
                            //使用DocumentContext可以避免对原对象造成影响
                            DocumentContext context = JsonPath.parse(respJson);
                            // Each response is serialized and re-parsed, so its body object
                            // replaces the string payload and body is nulled only in the map copy.
                            // For example, a body {"a":1} ends up as "payload": {"a":1}.
                            context.set("$.payload", context.read("$.body", new Predicate[0]), new Predicate[0]);
                            context.set("$.body", null, new Predicate[0]);
                            respList.add(objectMapper.readValue(context.jsonString(), Map.class));
                        } else {
                            respList.add(objectMapper.readValue(respJson, Map.class));
                        }
                    }

                    // The merged list is exposed twice: as an object list in body and as its JSON
                    // string in payload.
                    final String responseDtoJsonStr = objectMapper.writeValueAsString(respList);
                    responsePayloadDTO.setBody(respList);
                    responsePayloadDTO.setPayload(responseDtoJsonStr);
                    // Status is "200" even when every sub-call failed; the failure count shows
                    // only in the message.
                    responsePayloadDTO.setStatus(Objects.toString(200));
                    responsePayloadDTO.setMessage(failedCount == 0 ? "success" : failedCount < allCount ? "partial_success" : "fail");
                    responsePayloadDTO.setMediaType(Optional.ofNullable(mediaType).orElse(requestPayloadDTO.getMediaType()));
                } else if (responsePayloadDtoList.size() == 1 && responsePayloadDtoList.get(0) != null) {
                    // A single result is copied field by field into the fresh response, so the
                    // caller gets it as it came from the task.
                    BeanUtils.copyProperties(responsePayloadDtoList.get(0), responsePayloadDTO);
                }
            }
        } catch (Exception e) {
            // Serialization errors and exceptions from the later joins end here. The caller gets
            // status "500" with a generic message and the cause is only logged.
            responsePayloadDTO.setStatus(Objects.toString(500));
            responsePayloadDTO.setMessage(MessageAccessor.getMessage("error.error").desc());
            LOGGER.error("fanout execution error, cause {}", e.getMessage(), e);
        }

        return responsePayloadDTO;
    }

    /**
     * Runs invoke on the named executor when called through the Spring proxy; a call from inside
     * this class would run it on the calling thread.
     */
    @Async("torraro-boot-interface-executor")
    @Override
    public ResponsePayloadDTO asyncInvoke(Long tenantId, String namespace,
                                          String serverCode, String interfaceCode,
                                          RequestPayloadDTO requestPayloadDTO,
                                          CustomUserDetails customUserDetails,
                                          ApiInvokeContext apiInvokeContext) {
        return invoke(tenantId, namespace, serverCode, interfaceCode, requestPayloadDTO, customUserDetails, apiInvokeContext);
    }

    @Override
    public String targetType() {
        // The service category name for composite interfaces.
        return ServiceCategory.COMPOSITE.name();
    }

    /**
     * A clone of the caller's payload converted by the instance's request template, so a template never alters the
     * payload shared by the other tasks and fallbacks.
     */
    private RequestPayloadDTO convertRequest(ApplicationInstDTO instDTO, RequestPayloadDTO requestPayloadDTO) {
        RequestPayloadDTO sourceRequestPayload = requestPayloadDTO.selfClone();
        // With an empty mapping class the clone is returned as is; otherwise the template's
        // "requestDataConverter" function builds the payload the instance receives.
        if (StringUtils.isNotEmpty(instDTO.getMappingClass())) {
            sourceRequestPayload = FreeMarkerHelper.invokeTemplate(instDTO.getMappingClass(), "requestDataConverter", sourceRequestPayload);
        }
        return sourceRequestPayload;
    }

    private ApplicationInstInvokeDTO findInstInvokeRecord(ApplicationInstDTO instItf, List<ApplicationInstInvokeDTO> allInstItfInvokeRecord) {
        return allInstItfInvokeRecord.stream().filter(item -> item.getInterfaceId().equals(instItf.getInstInterfaceId())).findFirst().orElse(null);
    }

    /**
     * valueOf throws for an unknown or null policy. Only enabled instances are considered. Under
     * weight, an instance stays in the chain when it has no record, or when its record count is
     * below its weight. For example, weight 3 with 2 calls is kept, and weight 3 with 3 calls is
     * dropped.
     */
    private List<ApplicationInstDTO> findNexInvokeInstChain(List<ApplicationInstDTO> allInstItf, List<ApplicationInstInvokeDTO> allInstItfInvokeRecord, String compositeStrategy) {
        ApplicationCompositeStrategy applicationCompositeStrategy = ApplicationCompositeStrategy.valueOf(compositeStrategy);
        allInstItf = allInstItf.stream().filter(e -> BaseConstants.Flag.YES.equals(e.getEnabledFlag())).collect(Collectors.toList());
        List<ApplicationInstDTO> nextInvokeChain = Collections.emptyList();
        switch (applicationCompositeStrategy) {
            case WEIGHT:
                nextInvokeChain = allInstItf.stream()
                        .filter(item -> {
                            boolean notInvoke = allInstItfInvokeRecord.stream().noneMatch(invoke -> Objects.equals(invoke.getInterfaceId(), item.getInstInterfaceId()));
                            boolean canInvoke = allInstItfInvokeRecord.stream().anyMatch(invoke -> invoke.getInterfaceId().equals(item.getInstInterfaceId()) && invoke.getInvokeTimes() < item.getWeight());
                            return notInvoke || canInvoke;
                        }).collect(Collectors.toList());
                break;
            case FANOUT:
            case ROUND_ROBIN:
                // Round robin retries every remaining enabled instance.
                nextInvokeChain = allInstItf;
                break;
            // Any other policy returns the empty list, so no fallback is attempted.
            default:
                break;
        }
        return nextInvokeChain;
    }

    private ResponsePayloadDTO callApplicationInstInvoker(ApplicationInstDTO applicationInstDTO,
                                                          RequestPayloadDTO requestPayloadDTO,
                                                          Integer fastFailFlag,
                                                          CustomUserDetails customUserDetails,
                                                          ApiInvokeContext apiInvokeContext) {
        try {
            InterfaceServerDTO queryItfServer = new InterfaceServerDTO();
            queryItfServer.setNamespace(applicationInstDTO.getNamespace());
            queryItfServer.setServerCode(applicationInstDTO.getServerCode());
            // The server and interface are looked up from the instance's own namespace, server
            // code and interface code, under the tenant copied onto the instance by invoke.
            InterfaceServerDTO interfaceServerDTO = interfaceServerCacheHelper.fetchInterfaceServer(applicationInstDTO.getTenantId(), applicationInstDTO.getNamespace(), applicationInstDTO.getServerCode(), InterfaceServerDTO.class);
            InterfaceDTO interfaceDTO = interfaceServerCacheHelper.fetchInterface(applicationInstDTO.getTenantId(),
                    applicationInstDTO.getNamespace(), applicationInstDTO.getServerCode(), applicationInstDTO.getInterfaceCode(),
                    InterfaceDTO.class);

            // 接口停用 & 接口服务停用 时返回
            if (!interfaceDTO.allowsInvoke(interfaceServerDTO)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("current interface server offline; serverCode : ({}) interfaceCode ： ({})", applicationInstDTO.getServerCode(), applicationInstDTO.getInterfaceCode());
                }
                ResponsePayloadDTO invokeFailResponsePayloadDTO = new ResponsePayloadDTO();
                invokeFailResponsePayloadDTO.setStatus(Objects.toString(500));
                invokeFailResponsePayloadDTO.setMessage(String.format("interface server offline, serverCode : [%s] interfaceCode : [%s]", applicationInstDTO.getServerCode(), applicationInstDTO.getInterfaceCode()));
                return invokeFailResponsePayloadDTO;
            }

            // The sub-call goes to whichever invoker handles the instance server's category. A
            // missing invoker raises an exception that the catch below either rethrows or turns
            // into a 500 response.
            final InterfaceInvoker serverCategoryInvoker = InterfaceInvokerContainer.getInterfaceServerCategoryInvoker(interfaceServerDTO.getServiceCategory());
            if (serverCategoryInvoker == null) {
                throw new CommonException(MessageAccessor.getMessage("error.server_invoker_not_found", interfaceServerDTO.getServiceCategory()).getDesc());
            }

            // A shallow copy of the context carries this instance as the composite application
            // instance. This keeps parallel fanout tasks from overwriting that field on the shared
            // context.
            ApiInvokeContext newApiInvokeContext = new ApiInvokeContext();
            BeanUtils.copyProperties(apiInvokeContext, newApiInvokeContext);
            // 子调用按其所调用的应用实例取转换、映射配置
            newApiInvokeContext.setCompositeApplicationInst(applicationInstDTO);

            return serverCategoryInvoker.invoke(applicationInstDTO.getTenantId(),
                    applicationInstDTO.getNamespace(), applicationInstDTO.getServerCode(),
                    applicationInstDTO.getInterfaceCode(), requestPayloadDTO, customUserDetails, newApiInvokeContext);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("======== Composition Interface Invoking Failed ==========", e);
            }
            // With fast fail YES, any failure, including a missing invoker, is rethrown wrapped in
            // CommonException. Otherwise the root cause message is returned inside a 500 response.
            if (BaseConstants.Flag.YES.equals(fastFailFlag)) {
                throw new CommonException(e);
            }
            ResponsePayloadDTO invokeFailResponsePayloadDTO = new ResponsePayloadDTO();
            invokeFailResponsePayloadDTO.setStatus(Objects.toString(500));
            invokeFailResponsePayloadDTO.setMessage("invoke interface failed, maybe cause: " + ExceptionUtils.getRootCauseMessage(e));
            return invokeFailResponsePayloadDTO;
        } finally {
            // These thread locals are cleared after every sub-call, whether it succeeded, failed
            // or threw, so the next call on this thread must set them again.
            ApiInvokeContext.HITF_COMPOSITE_CUSTOM_PARAM_FLAG.set(Boolean.FALSE);
            ApiInvokeContext.HITF_COMPOSITE_CUSTOM_PARAM_LIST.remove();
            ApiInvokeContext.HITF_COMPOSITE_CUSTOM_HEADER_PARAM_LIST.remove();
            ApiInvokeContext.HITF_COMPOSITE_APPLICATION_INST.remove();
        }
    }

    /**
     * An empty instance list throws before the policy is read, and an unknown or null policy makes
     * valueOf throw.
     */
    private List<ApplicationInstDTO> findInvokeInst(ApplicationDTO applicationDTO,
                                                    List<ApplicationInstDTO> allInstItf,
                                                    List<ApplicationInstInvokeDTO> allInstItfInvokeRecord) {
        if (CollectionUtils.isEmpty(allInstItf)) {
            throw new CommonException(MessageAccessor.getMessage("error.inst_interface_not_found").getDesc());
        }

        final String composePolicy = applicationDTO.getComposePolicy();
        ApplicationInstDTO applicationInstDTO = null;
        List<ApplicationInstDTO> applicationInstDtoList = new ArrayList<>(16);
        // Weight and round robin return at most one instance and update the cached invoke counts
        // as they choose. Fanout takes every enabled instance in config order, with no counts
        // kept.
        switch (ApplicationCompositeStrategy.valueOf(composePolicy)) {
            case WEIGHT:
                applicationInstDTO = findAndUpdateInvokeItfByWeight(allInstItf, allInstItfInvokeRecord);
                break;
            case ROUND_ROBIN:
                applicationInstDTO = findAndUpdateInvokeItfByRobin(allInstItf, allInstItfInvokeRecord);
                break;
            case FANOUT:
                applicationInstDtoList.addAll(allInstItf.stream().filter(inst -> BaseConstants.Flag.YES.equals(inst.getEnabledFlag())).collect(Collectors.toList()));
                break;
            default:
                break;
        }

        if (applicationInstDTO != null) {
            applicationInstDtoList.add(applicationInstDTO);
        }

        // An empty result, such as no enabled instance, is reported with the same not-found error
        // as a missing config.
        return Optional.of(applicationInstDtoList).filter(list -> !list.isEmpty()).orElseThrow(() -> new CommonException(MessageAccessor.getMessage("error.inst_interface_not_found").getDesc()));
    }

    /**
     * Instances are walked in orderSeq order. The first instance with no record gets a new record
     * with count 1, and the first instance whose count is below its weight gets its count
     * increased. When all counts are used up, every record is cleared and the first instance
     * starts again. For example, with A (weight 2, count 2) and B (weight 1, no record), B is
     * chosen. On the next call, with A at 2 and B at 1, the records reset and A is chosen.
     */
    private ApplicationInstDTO findAndUpdateInvokeItfByWeight(List<ApplicationInstDTO> applicationInstDTOList,
                                                              List<ApplicationInstInvokeDTO> applicationInstInvokeDTOList) {
        applicationInstDTOList = applicationInstDTOList.stream().filter(e -> BaseConstants.Flag.YES.equals(e.getEnabledFlag())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(applicationInstDTOList)) {
            return null;
        }
        // 按顺序组调用栈
        applicationInstDTOList.sort(Comparator.comparing(ApplicationInstDTO::getOrderSeq));
        for (ApplicationInstDTO applicationInstDTO : applicationInstDTOList) {
            ApplicationInstInvokeDTO applicationInstInvokeDTO = applicationInstInvokeDTOList.stream()
                    .filter(item -> Objects.equals(item.getInterfaceId(), applicationInstDTO.getInstInterfaceId()))
                    .findFirst().orElse(null);
            if (applicationInstInvokeDTO == null) {
                //首次执行
                initInvokeRecord(applicationInstDTO.getInterfaceId(), applicationInstDTO.getInstInterfaceId());
                return applicationInstDTO;
            } else if (applicationInstInvokeDTO.getInvokeTimes() < applicationInstDTO.getWeight()) {
                // The record object in the shared list is changed in place, so the fallback filter
                // later in this call sees the new count.
                applicationInstInvokeDTO.setInvokeTimes(applicationInstInvokeDTO.getInvokeTimes() + 1);
                updateInvokeRecord(applicationInstDTO.getInterfaceId(), applicationInstInvokeDTO);
                return applicationInstDTO;
            }
            //执行次数大于权重，继续寻找下一个接口
        }
        //说明已经全部执行完了，应该重新开始
        ApplicationInstDTO result = applicationInstDTOList.get(0);
        clearInvokeRecord(result.getInterfaceId(), applicationInstInvokeDTOList);
        initInvokeRecord(result.getInterfaceId(), result.getInstInterfaceId());
        return result;
    }

    /**
     * In orderSeq order, the first instance with no invoke record is chosen and recorded. For
     * example, with A, B and C and only A recorded, B is chosen. Once all three have records, the
     * records are cleared and A is chosen again.
     */
    private ApplicationInstDTO findAndUpdateInvokeItfByRobin(List<ApplicationInstDTO> applicationInstDTOList,
                                                             List<ApplicationInstInvokeDTO> applicationInstInvokeDTOList) {
        applicationInstDTOList = applicationInstDTOList.stream().filter(e -> BaseConstants.Flag.YES.equals(e.getEnabledFlag())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(applicationInstDTOList)) {
            return null;
        }
        //按顺序组调用栈
        applicationInstDTOList.sort(Comparator.comparing(ApplicationInstDTO::getOrderSeq));
        for (ApplicationInstDTO applicationInstDTO : applicationInstDTOList) {
            ApplicationInstInvokeDTO applicationInstInvokeDTO = applicationInstInvokeDTOList.stream().filter(item -> item.getInterfaceId().equals(applicationInstDTO.getInstInterfaceId())).findFirst().orElse(null);
            if (applicationInstInvokeDTO == null) {
                //首次执行
                initInvokeRecord(applicationInstDTO.getInterfaceId(), applicationInstDTO.getInstInterfaceId());
                return applicationInstDTO;
            }
        }
        //说明已经全部执行完了，应该重新开始
        ApplicationInstDTO result = applicationInstDTOList.get(0);
        clearInvokeRecord(result.getInterfaceId(), applicationInstInvokeDTOList);
        initInvokeRecord(result.getInterfaceId(), result.getInstInterfaceId());

        return result;
    }

    /**
     * Records are stored under the composite interface id and keyed per instance by the instance
     * interface id, which is the same id the lookups match against a record's interfaceId.
     */
    private void initInvokeRecord(Long interfaceId, Long instInterfaceId) {
        ApplicationInstInvokeDTO applicationInstInvokeDTO = new ApplicationInstInvokeDTO();
        applicationInstInvokeDTO.setInterfaceId(instInterfaceId);
        applicationInstInvokeDTO.setInvokeTimes(1);
        CompositeCacheHelper.cacheInvoke(interfaceId, instInterfaceId, applicationInstInvokeDTO);
    }

    private void updateInvokeRecord(Long interfaceId, ApplicationInstInvokeDTO applicationInstInvokeDTO) {
        // Overwrites the cached record of that instance with the updated count.
        CompositeCacheHelper.cacheInvoke(interfaceId, applicationInstInvokeDTO.getInterfaceId(), applicationInstInvokeDTO);
    }

    private void clearInvokeRecord(Long interfaceId, List<ApplicationInstInvokeDTO> applicationInstInvokeDTOList) {
        // Deletes only the records loaded at the start of this call; with none loaded, no delete
        // is issued.
        final String[] mapKey = applicationInstInvokeDTOList.stream().map(item -> CompositeCacheHelper.buildCompositeInvokeMapKey(item.getInterfaceId())).toArray(String[]::new);
        if (!ArrayUtils.isEmpty(mapKey)) {
            CompositeCacheHelper.deleteAllInvoke(interfaceId, mapKey);
        }
    }

    /**
     * Interface-level parameters are merged before server-level ones. The header list includes a
     * source only when that source's custom params flag is set, and the overall flag is set when
     * either flag is. The values come only from the composite's own server and interface, so every
     * task builds equal lists.
     */
    private void initCompositeCustomParam(InterfaceServerDTO interfaceServerDTO,
                                          InterfaceDTO interfaceDTO,
                                          ApiInvokeContext apiInvokeContext) {
        // 在组合接口组装完自定义参数时，就应该将参数放入到ApiInvokeContext中
        // 后续对接口中、服务中进行判断，若是组合接口中调用的普通接口，则跳过自定义参数的逻辑
        // 接口私有参数
        List<CustomParamDTO> interfaceParamList = interfaceDTO.getCustomParamList(objectMapper);
        // 服务私有参数
        List<CustomParamDTO> serverParamList = interfaceServerDTO.getCustomParamList(objectMapper);
        // 先执行 接口级别自定义参数, 再执行服务级别自定义参数
        List<CustomParamDTO> paramList = new ArrayList<>();
        ApiInvokeContext.mergeCustomParam(paramList, interfaceParamList);
        ApiInvokeContext.mergeCustomParam(paramList, serverParamList);

        List<CustomParamDTO> headerParamList = new ArrayList<>();
        if (interfaceDTO.getCustomParamsFlag()) {
            ApiInvokeContext.mergeCustomParam(headerParamList, interfaceParamList);
        }
        if (interfaceServerDTO.getCustomParamsFlag()) {
            ApiInvokeContext.mergeCustomParam(headerParamList, serverParamList);
        }

        apiInvokeContext.setCompositeCustomParamList(paramList);
        apiInvokeContext.setCompositeCustomHeaderParamList(headerParamList);
        apiInvokeContext.setCompositeCustomParamFlag(interfaceServerDTO.getCustomParamsFlag() || interfaceDTO.getCustomParamsFlag());

        ApiInvokeContext.HITF_COMPOSITE_CUSTOM_PARAM_LIST.set(paramList);
        ApiInvokeContext.HITF_COMPOSITE_CUSTOM_HEADER_PARAM_LIST.set(headerParamList);
        ApiInvokeContext.HITF_COMPOSITE_CUSTOM_PARAM_FLAG.set(interfaceServerDTO.getCustomParamsFlag() || interfaceDTO.getCustomParamsFlag());
    }

    public void initRequestMethod(RequestPayloadDTO requestPayloadDTO) {
        // A method already set on the payload is kept. Otherwise the HTTP method of the servlet
        // request bound to the current thread is used, and currentRequestAttributes throws
        // IllegalStateException when no request is bound.
        if (StringUtils.isNotBlank(requestPayloadDTO.getRequestMethod())) {
            return;
        }
        RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();

        final String method = request.getMethod();
        requestPayloadDTO.setRequestMethod(method);
    }
}
