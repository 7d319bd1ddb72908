/*
 * Builds and carries the per-call state of an interface invocation: the interface, server, monitor
 * and proxy records, the log-recording flags, and the composite-mode overrides. Callers can stage
 * values in the static ThreadLocals, and getInstanceByThreadLocal copies them into a fresh context
 * and then clears them. getInstance(MethodInvocation, ...) is meant for an interceptor. It reuses
 * any context passed as an argument, picks the operate service, loads the records through a lazily
 * resolved cache helper and derives the summary and details flags. buildCustomParams then merges
 * custom parameters so that the first source holding a key wins: interface, then server, then
 * composite.
 */
package org.torraro.boot.interfaces.monitor.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.torraro.boot.interfaces.helper.EncryptionHelper;
import org.torraro.boot.interfaces.infra.constant.BootInterfaceConstant;
import org.torraro.boot.interfaces.infra.utils.NetworkUtils;
import org.torraro.boot.interfaces.monitor.service.AbstractInterfaceOperateService;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.ApplicationInstDTO;
import org.torraro.boot.interfaces.sdk.dto.CustomParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceMonitorDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.interfaces.oauth.api.dto.ServiceProxyDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.env.Environment;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Holds one invocation's data. The static members stage values per thread and resolve shared
 * helpers, and the instance fields describe a single call.
 */
public class ApiInvokeContext {
    public static final Logger LOGGER = LoggerFactory.getLogger(ApiInvokeContext.class);
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";

    /**
     * 接口调用的来源标识
     */
    public static final ThreadLocal<String> HITF_INVOKE_TYPE = new ThreadLocal<>();
    /**
     * 调用关系的来源id
     */
    public static final ThreadLocal<Long> HITF_INVOKE_SOURCE_ID = new ThreadLocal<>();
    /**
     * 表示这是属性composite的超级节点的唯一标识，用于方便查询，要注意线程的使用之前设置，使用后移除
     */
    public static final ThreadLocal<String> HITF_COMPOSITE_SUPER_INVOKE_KEY = new ThreadLocal<>();

    /**
     * composite模式传过来的重试批次号，要注意保存和删除
     */
    public static final ThreadLocal<String> HITF_RETRY_BATCH_NUM = new ThreadLocal<>();

    /**
     * 请求参数修改标识，要注意保存和删除
     */
    public static final ThreadLocal<String> HITF_REQ_PARAM_MODIFY_FLAG = new ThreadLocal<>();

    /**
     * 接口调用上下文持久化标识
     */
    public static final ThreadLocal<Boolean> HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * 接口调用返回值的响应体转为对象
     */
    public static final ThreadLocal<Boolean> HITF_INVOKE_RESPONSE_PAYLOAD_AS_OBJECT = ThreadLocal.withInitial(() -> Boolean.FALSE);


    /**
     * 用于Composite记录自定义参数重写的标识，要注意保存和删除
     */
    public static final ThreadLocal<Boolean> HITF_COMPOSITE_CUSTOM_PARAM_FLAG = ThreadLocal.withInitial(() -> Boolean.FALSE);


    /**
     * 用于composite重写自定义参数，需要在顶层设置进去
     */
    public static final ThreadLocal<List<CustomParamDTO>> HITF_COMPOSITE_CUSTOM_PARAM_LIST = new ThreadLocal<>();


    /**
     * 用于composite重写自定义请求头参数，需要在顶层设置进去
     */
    public static final ThreadLocal<List<CustomParamDTO>> HITF_COMPOSITE_CUSTOM_HEADER_PARAM_LIST = new ThreadLocal<>();


    /**
     * composite模式的应用实例，需要在顶层设置进去
     */
    public static final ThreadLocal<ApplicationInstDTO> HITF_COMPOSITE_APPLICATION_INST = new ThreadLocal<>();


    /**
     * 接口操作相关service
     */
    public static final ThreadLocal<InterfaceOperateService> HITF_OPERATE_SERVICE = new ThreadLocal<>();


    /**
     * 内部调用标识
     */
    public static final ThreadLocal<Boolean> HITF_PLUS_INVOKE_FLAG = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Filled by getInstance from the server record's tenant, not from the tenant argument of the
     * intercepted call.
     */
    private Long tenantId;

    private String namespace;

    private String serverCode;

    private String interfaceCode;

    private InterfaceDTO anInterface;

    private InterfaceMonitorDTO interfaceMonitor;

    private InterfaceServerDTO interfaceServer;

    private RequestPayloadDTO requestPayloadDTO;

    private String invokeType;
    /**
     * TRUE when the call came from a service whose name differs from this application's and no
     * invoke type was given. It selects which operate service implementation is used.
     */
    private Boolean isSdkInvoke;
    /**
     * Together with invokeDetailsFlag this encodes the monitor's record type: NONE gives
     * false/false, SUMMARY_ONLY gives true/false and SUMMARY_AND_DETAILS gives true/true.
     */
    private Boolean invokeSummaryFlag;
    private Boolean invokeDetailsFlag;
    private String alertCode;
    /**
     * Left out of Jackson serialization, so a context written as JSON carries no service
     * reference.
     */
    @JsonIgnore
    private InterfaceOperateService interfaceOperateService;

    private Boolean contextPreserveIndicator;
    private Long sourceId;
    private ApiInvokeRecord apiInvokeRecord;
    private String compositeSuperInvokeKey;
    private String retryBatchNum;
    private String reqParamModifyFlag;
    private Boolean invokeResponsePayloadAsObject;
    Boolean compositeCustomParamFlag;
    List<CustomParamDTO> compositeCustomParamList;
    List<CustomParamDTO> compositeCustomHeaderParamList;
    ApplicationInstDTO compositeApplicationInst;
    ServiceProxyDTO serviceProxy;

    /**
     * Copies the staged thread-locals into a new context. The finally block removes them even if a
     * setter throws, so the next invocation on a pooled thread does not inherit them. The
     * preserve, response-as-object and composite-flag locals come back as FALSE rather than null
     * when nothing was staged, because they are built withInitial.
     */
    public static ApiInvokeContext getInstanceByThreadLocal() {
        try {
            ApiInvokeContext apiInvokeContext = new ApiInvokeContext();
            // 接口调用上下文的持久化标识获取
            apiInvokeContext.setContextPreserveIndicator(HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR.get());
            // 接口调用上下文的来源id获取
            apiInvokeContext.setSourceId(HITF_INVOKE_SOURCE_ID.get());
            // 接口调用上下文的接口调用来源标识获取
            apiInvokeContext.setInvokeType(HITF_INVOKE_TYPE.get());
            // 接口调用组合的super标识key
            apiInvokeContext.setCompositeSuperInvokeKey(HITF_COMPOSITE_SUPER_INVOKE_KEY.get());
            // 接口调用重试批次号
            apiInvokeContext.setRetryBatchNum(HITF_RETRY_BATCH_NUM.get());
            // 接口调用请求体修改标识
            apiInvokeContext.setReqParamModifyFlag(HITF_REQ_PARAM_MODIFY_FLAG.get());
            // 接口调用返回值是否转为对象标识
            apiInvokeContext.setInvokeResponsePayloadAsObject(HITF_INVOKE_RESPONSE_PAYLOAD_AS_OBJECT.get());

            // The composite values are copied here so they survive the clear in the finally block.
            // The lists are stored by reference, not copied.
            apiInvokeContext.setCompositeCustomParamFlag(HITF_COMPOSITE_CUSTOM_PARAM_FLAG.get());
            apiInvokeContext.setCompositeCustomParamList(HITF_COMPOSITE_CUSTOM_PARAM_LIST.get());
            apiInvokeContext.setCompositeCustomHeaderParamList(HITF_COMPOSITE_CUSTOM_HEADER_PARAM_LIST.get());
            apiInvokeContext.setCompositeApplicationInst(HITF_COMPOSITE_APPLICATION_INST.get());

            return apiInvokeContext;
        } finally {
            // 设置完成之后，删除
            clearThreadLocal();
        }
    }

    /**
     * Expects the intercepted method's first four arguments to be tenant id (Long), namespace,
     * server code and interface code (Strings). Any other types fail with ClassCastException at
     * the casts below.
     */
    public static ApiInvokeContext getInstance(MethodInvocation methodInvocation, Environment environment, String serviceName) {
        ApiInvokeContext apiInvokeContext = new ApiInvokeContext();
        // There is no break, so if several arguments are contexts the last one is used. With none,
        // the fresh instance built above is filled.
        for (Object argument : methodInvocation.getArguments()) {
            if (argument instanceof ApiInvokeContext) {
                apiInvokeContext = (ApiInvokeContext) argument;
            }
        }
        // Only a context without an operate service gets an invoke type, an SDK flag and a service
        // chosen here. A passed-in context that already has a service keeps its own values.
        if (apiInvokeContext.getInterfaceOperateService() == null) {
            String invokeType = apiInvokeContext.getInvokeType();
            Boolean isSdkInvoke = Boolean.FALSE;
            // Example: the type is empty, serviceName is "orders" and spring.application.name is
            // "gateway". The call counts as an SDK call and the type becomes NORMAL. If the names
            // matched, the type would stay empty and the assertion below would throw.
            if (StringUtils.isEmpty(invokeType) && !serviceName.equals(environment.getProperty("spring.application.name"))) {
                isSdkInvoke = Boolean.TRUE;
                invokeType = "NORMAL";
            }
            apiInvokeContext.setSdkInvoke(isSdkInvoke);
            Assert.isTrue(StringUtils.isNotEmpty(invokeType), "invokeType can not be null");
            apiInvokeContext.setInvokeType(invokeType);
            InterfaceOperateService supportInstance = AbstractInterfaceOperateService.getSupportInstance(isSdkInvoke);
            Assert.isTrue(supportInstance != null, "no support instance of interfaceOperateService");
            apiInvokeContext.setInterfaceOperateService(supportInstance);
        }
        // The cache loaders read the operate service from this thread, not from the context.
        if (HITF_OPERATE_SERVICE.get() == null) {
            HITF_OPERATE_SERVICE.set(apiInvokeContext.getInterfaceOperateService());
        }
        // Read by position. The values are not validated, only logged and passed to the cache
        // lookups.
        Long tenantId = (Long) methodInvocation.getArguments()[0];
        String namespace = (String) methodInvocation.getArguments()[1];
        String serverCode = (String) methodInvocation.getArguments()[2];
        String interfaceCode = (String) methodInvocation.getArguments()[3];
        RequestPayloadDTO requestPayloadDTO = null;

        // Unlike the context search, this stops at the first RequestPayloadDTO argument. If there
        // is none, the payload stays null.
        for (Object arg : methodInvocation.getArguments()) {
            if (arg instanceof RequestPayloadDTO) {
                requestPayloadDTO = (RequestPayloadDTO) arg;
                break;
            }
        }

        apiInvokeContext.setNamespace(namespace);
        apiInvokeContext.setServerCode(serverCode);
        apiInvokeContext.setInterfaceCode(interfaceCode);
        apiInvokeContext.setRequestPayloadDTO(requestPayloadDTO);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("invoke parameter value: tenantId={}, namespace={}, serverCode={}, interfaceCode={}",
                    tenantId, namespace, serverCode, interfaceCode);
        }
        // The interface and server records must exist, or the assertions throw
        // IllegalArgumentException with "error.data_not_exists". The monitor and proxy lookups may
        // return null.
        InterfaceDTO anInterface =
                getInterfaceServerCacheHelper().fetchInterface(tenantId, namespace, serverCode, interfaceCode, InterfaceDTO.class);

        Assert.notNull(anInterface, "error.data_not_exists");
        InterfaceServerDTO interfaceServer = getInterfaceServerCacheHelper().fetchInterfaceServer(tenantId, namespace, serverCode
                , InterfaceServerDTO.class);
        Assert.notNull(interfaceServer, "error.data_not_exists");
        InterfaceMonitorDTO interfaceMonitor =
                getInterfaceServerCacheHelper().fetchMonitor(tenantId, namespace, serverCode, interfaceCode, InterfaceMonitorDTO.class);
        ServiceProxyDTO serviceProxyDTO =
                getInterfaceServerCacheHelper().fetchServiceProxy(tenantId, namespace, serverCode, ServiceProxyDTO.class);
        // The stored proxy password is replaced with its decrypted form before the proxy is
        // attached to the context.
        if (Objects.nonNull(serviceProxyDTO)) {
            serviceProxyDTO.setProxyPassword(EncryptionHelper.decrypt(serviceProxyDTO.getProxyPassword()));
        }
        apiInvokeContext.setServiceProxy(serviceProxyDTO);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("============  检测到运维配置  ============\n{}", interfaceMonitor);
        }
        // Both flags default to false. They remain false when there is no monitor record or its
        // type matches none of the three constants checked below.
        apiInvokeContext.setInvokeSummaryFlag(Boolean.FALSE);
        apiInvokeContext.setInvokeDetailsFlag(Boolean.FALSE);
        // The three checks compare against distinct constants, so at most one of them changes the
        // defaults. The alert code is copied only when a monitor exists.
        if (interfaceMonitor != null) {
            if (BootInterfaceConstant.InvokeLogRecordType.NONE.equals(interfaceMonitor.getInvokeDetailsFlag())) {
                apiInvokeContext.setInvokeSummaryFlag(Boolean.FALSE);
                apiInvokeContext.setInvokeDetailsFlag(Boolean.FALSE);

            }
            if (BootInterfaceConstant.InvokeLogRecordType.SUMMARY_AND_DETAILS.equals(interfaceMonitor.getInvokeDetailsFlag())) {
                apiInvokeContext.setInvokeSummaryFlag(Boolean.TRUE);
                apiInvokeContext.setInvokeDetailsFlag(Boolean.TRUE);
            }

            if (BootInterfaceConstant.InvokeLogRecordType.SUMMARY_ONLY.equals(interfaceMonitor.getInvokeDetailsFlag())) {
                apiInvokeContext.setInvokeSummaryFlag(Boolean.TRUE);
                apiInvokeContext.setInvokeDetailsFlag(Boolean.FALSE);
            }
            apiInvokeContext.setAlertCode(interfaceMonitor.getAlertCode());
        }
        // The server record's tenant is used here, so it wins over the tenantId argument read
        // above.
        apiInvokeContext.setTenantId(interfaceServer.getTenantId());
        apiInvokeContext.setAnInterface(anInterface);
        apiInvokeContext.setInterfaceMonitor(interfaceMonitor);
        apiInvokeContext.setInterfaceServer(interfaceServer);
        return apiInvokeContext;
    }


    /**
     * A lighter variant that only loads the interface record, asserting that it exists. Operate
     * service, flags, server, monitor and proxy are left unset.
     */
    public static ApiInvokeContext getInstance(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        InterfaceDTO anInterface =
                getInterfaceServerCacheHelper().fetchInterface(tenantId, namespace, serverCode, interfaceCode, InterfaceDTO.class);

        Assert.notNull(anInterface, "error.data_not_exists");

        ApiInvokeContext invokeContext = new ApiInvokeContext();
        invokeContext.setNamespace(namespace);
        invokeContext.setServerCode(serverCode);
        invokeContext.setInterfaceCode(interfaceCode);
        invokeContext.setAnInterface(anInterface);

        return invokeContext;
    }


    /**
     * Maps only the full IPv6 loopback text "0:0:0:0:0:0:0:1" to 127.0.0.1. Every other address,
     * including the short form "::1", is returned as NetworkUtils gives it.
     */
    public static String getRemoteHost(HttpServletRequest request) {
        String ip = NetworkUtils.getIpAddress(request);
        return "0:0:0:0:0:0:0:1".equals(ip)
                ? "127.0.0.1"
                : ip;
    }

    /**
     * The custom-params flag on the builder is true if the server, the interface or the composite
     * context enables it. Body parameters are merged from all three sources whatever their flags
     * are, while header parameters only come from sources whose flag is set.
     */
    public static void buildCustomParams(RequestData.Builder builder, InterfaceServerDTO interfaceServerDTO, InterfaceDTO interfaceDTO, ObjectMapper objectMapper, ApiInvokeContext apiInvokeContext) {
        //设置自定义参数标识
        builder.customParamsFlag(interfaceServerDTO.getCustomParamsFlag() || interfaceDTO.getCustomParamsFlag() || Boolean.TRUE.equals(apiInvokeContext.getCompositeCustomParamFlag()));
        //设置请求体参数，这里做了合并
        List<CustomParamDTO> paramList = new ArrayList<>();
        // Both lists are parsed once through objectMapper and reused below for the body list and
        // the header list.
        List<CustomParamDTO> interfaceParamList = interfaceDTO.getCustomParamList(objectMapper);
        List<CustomParamDTO> serverParamList = interfaceServerDTO.getCustomParamList(objectMapper);
        //这里的优先级应该是  interface > server
        mergeCustomParam(paramList, interfaceParamList);
        // mergeCustomParam keeps keys already present, so the order of these calls sets
        // precedence. Example: interface [a=1], then server [a=2, b=3], gives [a=1, b=3]. A
        // composite entry only adds keys that neither of those had.
        mergeCustomParam(paramList, serverParamList);
        mergeCustomParam(paramList, apiInvokeContext.getCompositeCustomParamList());
        builder.customParamList(paramList);

        //设置请求头参数,这里做了合并
        List<CustomParamDTO> headerParamList = new ArrayList<>();
        // Headers are built from the same custom parameter lists as the body. The composite source
        // is the one exception, supplying its separate header list, and only when the composite
        // flag is TRUE.
        if (interfaceDTO.getCustomParamsFlag()) {
            mergeCustomParam(headerParamList, interfaceParamList);
        }
        if (interfaceServerDTO.getCustomParamsFlag()) {
            mergeCustomParam(headerParamList, serverParamList);
        }
        if (Boolean.TRUE.equals(apiInvokeContext.getCompositeCustomParamFlag())) {
            mergeCustomParam(headerParamList, apiInvokeContext.getCompositeCustomHeaderParamList());
        }
        // Headers are added in merged order, each key once per source list merged.
        headerParamList.forEach(customParamDTO -> builder.addHeader(customParamDTO.getKey(), customParamDTO.getValue()));
    }

    /**
     * 合并自定义参数
     *
     * @param params      参数列表
     * @param mergeParams 需要合并的数据
     */
    public static void mergeCustomParam(List<CustomParamDTO> params, List<CustomParamDTO> mergeParams) {
        // A null target or an empty source leaves the target unchanged. Callers pass a fresh
        // ArrayList, so the target is never null on the paths shown.
        if (CollectionUtils.isEmpty(mergeParams) || params == null) {
            return;
        }
        // When the target is empty, every source entry is copied as-is, with no check for keys
        // repeated inside the source.
        if (CollectionUtils.isEmpty(params)) {
            params.addAll(mergeParams);
            return;
        }
        // Keys already in params must be distinct, because Collectors.toMap throws
        // IllegalStateException on a repeated key. The map is built once, so two new source
        // entries with the same key are both appended.
        Map<String, CustomParamDTO> interfaceParamMap = params.stream().collect(Collectors.toMap(CustomParamDTO::getKey, e -> e));
        List<CustomParamDTO> addParams = new ArrayList<>();
        for (CustomParamDTO mergeParam : mergeParams) {
            if (interfaceParamMap.get(mergeParam.getKey()) == null) {
                addParams.add(mergeParam);
            }
        }
        params.addAll(addParams);
    }

    /**
     * Returns the full printed stack trace of the throwable, including its cause chain, as text.
     */
    public static String getRootCauseStackTrace(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * Removes the eleven staged locals. HITF_OPERATE_SERVICE and HITF_PLUS_INVOKE_FLAG are not
     * touched, so an operate service set on this thread stays in place for later calls.
     */
    public static void clearThreadLocal() {
        HITF_INVOKE_TYPE.remove();
        HITF_INVOKE_SOURCE_ID.remove();
        HITF_COMPOSITE_SUPER_INVOKE_KEY.remove();
        HITF_RETRY_BATCH_NUM.remove();
        HITF_REQ_PARAM_MODIFY_FLAG.remove();
        HITF_INVOKE_CONTEXT_PRESERVE_INDICATOR.remove();
        HITF_INVOKE_RESPONSE_PAYLOAD_AS_OBJECT.remove();

        HITF_COMPOSITE_CUSTOM_PARAM_FLAG.remove();
        HITF_COMPOSITE_CUSTOM_PARAM_LIST.remove();
        HITF_COMPOSITE_CUSTOM_HEADER_PARAM_LIST.remove();
        HITF_COMPOSITE_APPLICATION_INST.remove();
    }

    /**
     * Applies the same SDK decision as getInstance, but reads the invoke type from the
     * thread-local. A service is only installed when the thread has none, so the first caller's
     * choice sticks.
     */
    public static void initInterfaceOperateService(String serviceName, Environment environment) {
        Boolean isSdkInvoke = Boolean.FALSE;
        if (StringUtils.isEmpty(HITF_INVOKE_TYPE.get()) && !serviceName.equals(environment.getProperty("spring.application.name"))) {
            isSdkInvoke = Boolean.TRUE;
        }
        if (HITF_OPERATE_SERVICE.get() == null) {
            HITF_OPERATE_SERVICE.set(AbstractInterfaceOperateService.getSupportInstance(isSdkInvoke));
        }
    }

    public Boolean getInvokeDetailsFlag() {
        return invokeDetailsFlag;
    }

    public void setInvokeDetailsFlag(Boolean invokeDetailsFlag) {
        this.invokeDetailsFlag = invokeDetailsFlag;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * True when either flag is true. Both flags are set on every path through
     * getInstance(MethodInvocation, ...), the only builder here that sets them.
     */
    public boolean needLogTrace() {
        return this.getInvokeSummaryFlag() || this.getInvokeDetailsFlag();
    }

    /**
     * True only for the summary-only combination, true/false. Using equals makes a null flag count
     * as neither value, so null never satisfies this check.
     */
    public boolean noNeedDetailTrace() {
        return Boolean.TRUE.equals(this.getInvokeSummaryFlag()) && Boolean.FALSE.equals(this.getInvokeDetailsFlag());
    }

    @SuppressWarnings("AlibabaEnumConstantsMustHaveComment")
    public enum InvokeParam {
        ORGANIZATION_ID("organizationId"),
        SERVER_CODE("serverCode"),
        INTERFACE_CODE("interfaceCode"),
        PAY_LOAD("payload"),
        ;

        private String key;

        InvokeParam(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * A linear scan over the constants. An unknown or null key returns null instead of
         * throwing, as valueOf would.
         */
        static InvokeParam fromKey(String key) {
            Optional<InvokeParam> invokeParamOptional =
                    Arrays.stream(InvokeParam.values()).filter(k -> Objects.equals(key, k.getKey())).findFirst();
            return invokeParamOptional.orElseGet(() -> null);
        }

    }

    /**
     * Pairs each argument with the parameter name at the same position and returns them keyed by
     * name.
     */
    public static Map<String, Object> discoverInvokeParams(MethodInvocation methodInvocation) {
        Map<String, Object> paramMap = new HashMap<>(16);
        Object[] args = methodInvocation.getArguments();
        // Names come from the class file's local variable table. If it is absent, the discoverer
        // returns null and the assertion fails with "error.data_invalid".
        String[] paramNames = new LocalVariableTableParameterNameDiscoverer().getParameterNames(methodInvocation.getMethod());
        Assert.isTrue(null != args && null != paramNames, "error.data_invalid");
        for (int i = 0; i < args.length; i++) {
            paramMap.put(paramNames[i], args[i]);
        }

        return paramMap;
    }

    /**
     * Puts the value only when the key matches an InvokeParam. Example: "payload" is stored under
     * "payload", while "foo" is ignored.
     */
    private static void setParam(Map<String, Object> map, String key, Object value) {
        InvokeParam param = InvokeParam.fromKey(key);
        if (param != null) {
            map.put(param.getKey(), value);
        }
    }

    /**
     * 接口平台缓存助手
     */
    private static volatile InterfaceServerCacheHelper interfaceServerCacheHelper;

    /**
     * Double-checked lazy lookup. The volatile field and the lock on the helper class mean the
     * Spring bean is fetched once and then shared by all threads.
     */
    private static InterfaceServerCacheHelper getInterfaceServerCacheHelper() {
        if (interfaceServerCacheHelper == null) {
            synchronized (InterfaceServerCacheHelper.class) {
                if (interfaceServerCacheHelper == null) {
                    interfaceServerCacheHelper = ApplicationContextHelper.getSpringFactory().getBean(InterfaceServerCacheHelper.class);
                }
            }
        }
        return interfaceServerCacheHelper;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public InterfaceDTO getAnInterface() {
        return anInterface;
    }

    public void setAnInterface(InterfaceDTO anInterface) {
        this.anInterface = anInterface;
    }

    public InterfaceMonitorDTO getInterfaceMonitor() {
        return interfaceMonitor;
    }

    public void setInterfaceMonitor(InterfaceMonitorDTO interfaceMonitor) {
        this.interfaceMonitor = interfaceMonitor;
    }

    public InterfaceServerDTO getInterfaceServer() {
        return interfaceServer;
    }

    public void setInterfaceServer(InterfaceServerDTO interfaceServer) {
        this.interfaceServer = interfaceServer;
    }

    public RequestPayloadDTO getRequestPayloadDTO() {
        return requestPayloadDTO;
    }

    public void setRequestPayloadDTO(RequestPayloadDTO requestPayloadDTO) {
        this.requestPayloadDTO = requestPayloadDTO;
    }

    public String getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(String invokeType) {
        this.invokeType = invokeType;
    }

    public InterfaceOperateService getInterfaceOperateService() {
        return interfaceOperateService;
    }

    public void setInterfaceOperateService(InterfaceOperateService interfaceOperateService) {
        this.interfaceOperateService = interfaceOperateService;
    }

    public Boolean getInvokeSummaryFlag() {
        return invokeSummaryFlag;
    }

    public void setInvokeSummaryFlag(Boolean invokeSummaryFlag) {
        this.invokeSummaryFlag = invokeSummaryFlag;
    }

    public Boolean getSdkInvoke() {
        return isSdkInvoke;
    }

    public void setSdkInvoke(Boolean sdkInvoke) {
        isSdkInvoke = sdkInvoke;
    }

    public String getAlertCode() {
        return alertCode;
    }

    public void setAlertCode(String alertCode) {
        this.alertCode = alertCode;
    }

    public Boolean getContextPreserveIndicator() {
        return contextPreserveIndicator;
    }

    public void setContextPreserveIndicator(Boolean contextPreserveIndicator) {
        this.contextPreserveIndicator = contextPreserveIndicator;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public ApiInvokeRecord getApiInvokeRecord() {
        return apiInvokeRecord;
    }

    public void setApiInvokeRecord(ApiInvokeRecord apiInvokeRecord) {
        this.apiInvokeRecord = apiInvokeRecord;
    }

    public String getCompositeSuperInvokeKey() {
        return compositeSuperInvokeKey;
    }

    public void setCompositeSuperInvokeKey(String compositeSuperInvokeKey) {
        this.compositeSuperInvokeKey = compositeSuperInvokeKey;
    }

    public String getRetryBatchNum() {
        return retryBatchNum;
    }

    public void setRetryBatchNum(String retryBatchNum) {
        this.retryBatchNum = retryBatchNum;
    }

    public String getReqParamModifyFlag() {
        return reqParamModifyFlag;
    }

    public void setReqParamModifyFlag(String reqParamModifyFlag) {
        this.reqParamModifyFlag = reqParamModifyFlag;
    }

    public Boolean getInvokeResponsePayloadAsObject() {
        return invokeResponsePayloadAsObject;
    }

    public void setInvokeResponsePayloadAsObject(Boolean invokeResponsePayloadAsObject) {
        this.invokeResponsePayloadAsObject = invokeResponsePayloadAsObject;
    }

    public Boolean getCompositeCustomParamFlag() {
        return compositeCustomParamFlag;
    }

    public void setCompositeCustomParamFlag(Boolean compositeCustomParamFlag) {
        this.compositeCustomParamFlag = compositeCustomParamFlag;
    }

    public List<CustomParamDTO> getCompositeCustomParamList() {
        return compositeCustomParamList;
    }

    public void setCompositeCustomParamList(List<CustomParamDTO> compositeCustomParamList) {
        this.compositeCustomParamList = compositeCustomParamList;
    }

    public List<CustomParamDTO> getCompositeCustomHeaderParamList() {
        return compositeCustomHeaderParamList;
    }

    public void setCompositeCustomHeaderParamList(List<CustomParamDTO> compositeCustomHeaderParamList) {
        this.compositeCustomHeaderParamList = compositeCustomHeaderParamList;
    }

    public ApplicationInstDTO getCompositeApplicationInst() {
        return compositeApplicationInst;
    }

    public void setCompositeApplicationInst(ApplicationInstDTO compositeApplicationInst) {
        this.compositeApplicationInst = compositeApplicationInst;
    }

    public ServiceProxyDTO getServiceProxy() {
        return serviceProxy;
    }

    public void setServiceProxy(ServiceProxyDTO serviceProxy) {
        this.serviceProxy = serviceProxy;
    }
}
