/*
 * Interface-platform configuration is stored as fields of Redis hashes, and reads pass through a
 * per-kind Caffeine cache first. Every method builds an HshRedisKey from a hash-key template,
 * either one server or one composite application, and a field template for the data kind. It then
 * hands that key to RedisCacheHelper to store, delete or fetch, and fetches go through
 * LambdaUtils.cacheFirstLoad with the local cache for that kind. Whether legacy overloads do
 * anything depends on the InvokeCacheProperties bean, held in a lazily fetched static that all
 * methods share. Several tenant fetches add a loader from InterfaceOperateService and a write-back
 * to the matching cache method. getInterfaceServer decides which tenant's server record to read
 * from the user context and the namespace's tenant.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.convertor.ApplicationContextHelper;
import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration.InterfaceInvokeCacheEnum;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.monitor.service.InterfaceOperateService;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.TenantVO;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.message.MessageAccessor;
import org.torraro.core.redis.RedisHelper;
import org.torraro.integration.sdk.util.CommonInternalHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Two-level cache for interface platform configuration. A Caffeine cache per data kind sits in
 * front of Redis hashes in the TorraRoService.Interface.REDIS_DB database. Each server's
 * configuration is one Redis hash, with one field per entry. Every data kind has a legacy overload
 * keyed by namespace and serverCode, which takes effect only when
 * InvokeCacheProperties.isUseLegacy() is true. It also has a tenant overload keyed by tenantId,
 * namespace and serverCode, which always runs. Write and delete methods are static so they can be
 * called without this bean. Fetch methods are instance methods because they use the injected local
 * caches.
 */
@Component
public class InterfaceServerCacheHelper {

    // ======================================================================
    // 接口平台系统参数变量信息在Redis中的使用位置、数据结构、数据Key定义
    // ======================================================================

    /**
     * 接口平台接口组合服务配置信息Cache数据Key定义
     */
    public static final String LEGACY_APPLICATION_SERVER_KEY = "hitf:config:COMPOSITE:%s";
    /**
     * Tenant-scoped hash key for a composite application: tenant 10 and application APP give
     * hitf:config:COMPOSITE:10:APP, where the legacy template above gives
     * hitf:config:COMPOSITE:APP. Composite transforms and application-level cast details are
     * fields of this hash, not of a server hash.
     */
    public static final String APPLICATION_SERVER_KEY = "hitf:config:COMPOSITE:%s:%s";

    /**
     * 接口平台接口服务配置信息Cache数据Key定义
     */
    public static final String LEGACY_INTERFACE_SERVER_KEY = "hitf:config:%s:%s";
    /**
     * Tenant-scoped hash key for one server: tenant 10, namespace SRM and server S1 give
     * hitf:config:10:SRM:S1. Every field template below, from server:%s to service_proxy:%s, is
     * written as a field of this one hash. That is why fetchAllParam and fetchAllCastDetail can
     * read the hash whole and filter it by field prefix.
     */
    public static final String INTERFACE_SERVER_KEY = "hitf:config:%s:%s:%s";

    /**
     * 接口平台同租户下接口服务Key定义
     */
    public static final String INTERFACE_SERVER_MAP_KEY = "server:%s";

    /**
     * 接口平台接口Cache数据Key定义
     */
    public static final String INTERFACE_MAP_KEY = "interface:%s";

    /**
     * 接口平台数据源Cache数据Key定义
     */
    public static final String DS_MAP_KEY  = "ds:%s";

    /**
     * 接口平台接口监控配置Cache数据Key定义
     */
    public static final String MONITOR_MAY_KEY = "monitor:%s";

    /**
     * 接口平台接口文档参数Cache数据Key定义
     */
    public static final String DOC_PARAM_MAP_KEY = "doc_param:%s:%s";

    /**
     * 接口平台接口文档Cache数据Key定义
     */
    public static final String DOC_MAP_KEY = "doc:%s";

    /**
     * 接口数据字段转换核心信息Cache数据Key定义
     */
    public static final String TRANSFORM_MAP_KEY = "transform:%s:%s";
    /**
     * 接口数据字段转换DetailCache数据Key定义
     */
    public static final String CAST_DETAIL_MAP_KEY = "cast:%s:%s:%s";

    /**
     * 接口平台文件配置Cache数据Key定义
     */
    public static final String FILE_CONFIG_MAP_KEY = "file_config:%s";

    /**
     * 接口平台单据数据治理数据Cache数据Key定义
     */
    public static final String PACKET_ENCRYPT_MAP_KEY = "packet_encrypt:%s:%s";

    /**
     * Field template for business-object configuration, used only by the tenant-scoped biz-object
     * methods, which have no legacy overloads; interface ORDER gives the field BIZ_OBJECT:ORDER.
     */
    public static final String BIZ_OBJECT_MAP_KEY = "BIZ_OBJECT:%s";
    /**
     * Field template for service-proxy data. It is filled with the server code that is already in
     * the hash key, so each server hash holds at most one such field, e.g. service_proxy:S1 inside
     * hitf:config:10:SRM:S1.
     */
    public static final String SERVICE_PROXY_MAP_KEY = "service_proxy:%s";

    /**
     * Used only in getInterfaceServer, to trace which tenant the server record is taken from.
     */
    private static final Logger logger = LoggerFactory.getLogger(InterfaceServerCacheHelper.class);

    @Resource
    private Cache<Object, Object> interfaceServerCache;

    /**
     * Passed by fetchInterface. It receives the full HshRedisKey as key argument, so legacy and
     * tenant entries for the same interface use different keys.
     */
    @Resource
    private Cache<Object, Object> interfaceCache;

    /**
     * Passed by both fetchFileConfig overloads.
     */
    @Resource
    private Cache<Object, Object> interfaceFileConfCache;

    /**
     * Passed by both fetchMonitor overloads.
     */
    @Resource
    private Cache<Object, Object> interfaceMonitorCache;

    /**
     * Passed by fetchAllParam together with a hash key that names no field, so an entry stands for
     * the whole server hash and the doc_param prefix filter runs on every call.
     */
    @Resource
    private Cache<Object, Object> interfaceDocumentAllCache;

    /**
     * Passed by both fetchDoc overloads.
     */
    @Resource
    private Cache<Object, Object> interfaceDocumentCache;

    /**
     * Passed by both fetchDs overloads.
     */
    @Resource
    private Cache<Object, Object> interfaceDatasourceCache;

    /**
     * Shared by fetchTransform and fetchCompositeTransform; their keys differ in the hash part, a
     * server hash versus a COMPOSITE application hash.
     */
    @Resource
    private Cache<Object, Object> interfacePmFieldCache;

    /**
     * Shared by the four cast-detail bulk readers. Each is handed a hash key with no field, so one
     * entry covers every interface and cast level of that hash, and parseFields picks out the
     * requested ones afterwards.
     */
    @Resource
    private Cache<Object, Object> interfacePmValueLineAllCache;

    /**
     * Passed by both fetchPacketEncrypt overloads.
     */
    @Resource
    private Cache<Object, Object> packetEncryptCache;

    /**
     * Passed by getTenant, which getInterfaceServer calls on every lookup to map a namespace to
     * its tenant.
     */
    @Resource
    private Cache<Object, Object> tenantCache;

    /**
     * Passed by fetchBizObjectConfig.
     */
    @Resource
    private Cache<Object, Object> bizObjectCache;

    /**
     * Passed by fetchServiceProxy.
     */
    @Resource
    private Cache<Object, Object> serviceProxyCache;

    /**
     * Used only as the write-back target in getTenant when a tenant number has been loaded from
     * InterfaceOperateService.
     */
    @Resource
    private TenantCacheHelper tenantCacheHelper;

    /**
     * Static so that the static cache and delete methods can read it without a bean instance.
     * Volatile so that the double-checked locking in getCacheProperties publishes the reference
     * safely to other threads.
     */
    private static volatile InvokeCacheProperties invokeCacheProperties;

    private static InvokeCacheProperties getCacheProperties() {
        // First, unsynchronized check keeps the common path lock-free once the bean has been
        // fetched.
        if (invokeCacheProperties == null) {
            synchronized (InterfaceServerCacheHelper.class) {
                // Second check under the class lock keeps two threads that both saw null from both
                // doing the lookup; only the first one assigns.
                if (invokeCacheProperties == null) {
                    // Taken from the Spring context instead of injected, because the static
                    // methods have no instance through which injection could reach them.
                    invokeCacheProperties = ApplicationContextHelper.getContext().getBean(InvokeCacheProperties.class);
                }
            }
        }
        // The reference is never reset, and callers call isUseLegacy and isEnable on it each time,
        // so those flags are read from this one bean on every call.
        return invokeCacheProperties;
    }

    /**
     * 将接口服务配置数据塞入Cache
     */
    public static void cacheInterfaceServer(String namespace, String serverCode, Object value) {
        // Legacy write guard: with legacy mode off this returns before building a key, so nothing
        // is written under the legacy hash. The tenant overload below has no guard.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Example: namespace SRM and server S1 address the hash hitf:config:SRM:S1, field
        // server:S1, in the Redis database given by TorraRoService.Interface.REDIS_DB.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        // INTERFACE_SERVER is the enum name both delInterfaceServer overloads pass too, so every
        // write and delete of server records carries the same tag.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_SERVER.name());
    }

    /**
     * 将接口服务配置数据塞入Cache
     */
    public static void cacheInterfaceServer(Long tenantId, String namespace, String serverCode, Object value) {
        // Same field as the legacy overload but a tenant-scoped hash: tenant 10 gives
        // hitf:config:10:SRM:S1. fetchInterfaceServer also uses this method to write back a loaded
        // server.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_SERVER.name());
    }

    /**
     * 删除接口服务配置数据Cache
     */
    public static void delInterfaceServer(String namespace, String serverCode) {
        // Legacy deletes are skipped as well when legacy mode is off, so this method leaves
        // legacy-keyed entries as they are in that mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        // The key names the single field server:S1, and the other fields of the same server hash,
        // such as interface: or doc: entries, are not named here.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_SERVER.name());
    }

    /**
     * 删除接口服务配置数据Cache
     */
    public static void delInterfaceServer(Long tenantId, String namespace, String serverCode) {
        // Tenant-scoped delete; it runs whatever InvokeCacheProperties reports, as all tenant
        // overloads do.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        // Must use the same tenant, namespace and server as the write, or it names a field in
        // another hash.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_SERVER.name());
    }

    /**
     * 获取接口服务配置数据Cache
     */
    public <T> T fetchInterfaceServer(String namespace, String serverCode, Class<T> result) {
        // With legacy mode off every legacy fetch answers null, so a null here can mean either no
        // data or legacy mode disabled.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        // The two nulls supply no fallback loader and no write-back, so a legacy read can only
        // return what is already in the local cache or Redis.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceServerCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口服务配置数据Cache
     */
    public <T> T fetchInterfaceServer(Long tenantId, String namespace, String serverCode, Class<T> result) {
        // Same field as the legacy read but a different hash key, so an entry stored under the
        // legacy key is never returned by this overload.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_SERVER_MAP_KEY, serverCode)
                .buildHshRedisKey();

        // The operate service is taken from ApiInvokeContext when this method is called and
        // captured by the loader lambda, instead of being looked up inside the lambda.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // The loader gets the server from InterfaceOperateService, and the write-back stores it
        // through cacheInterfaceServer with the same tenant, namespace and server, so a loaded
        // value lands in the very field this read uses.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceServerCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result,
                        () -> supportInstance.getInterfaceServer(tenantId, namespace, serverCode),
                        obj -> cacheInterfaceServer(tenantId, namespace, serverCode, obj)));
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheInterface(String namespace, String serverCode, String interfaceCode, Object value) {
        // Same legacy guard as the server methods; interface writes are skipped while legacy mode
        // is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Interface records are fields of their server's hash: interface ORDER of server S1 in
        // namespace SRM is field interface:ORDER of hitf:config:SRM:S1.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE.name());
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheInterface(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        // This is the write-back target for fetchInterface; a tenant id different from the
        // reader's puts the value in another tenant's hash.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // Tagged INTERFACE, the same name used by both delInterface overloads.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delInterface(String namespace, String serverCode, String interfaceCode) {
        // Legacy interface deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // Removes only the interface:<interfaceCode> field; monitor, document and data-source
        // fields of the same interface stay.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delInterface(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Tenant-scoped; no legacy guard.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE.name());
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchInterface(String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Null, not an empty object, when legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // No loader is passed, as in every legacy fetch, so a miss in both levels returns whatever
        // doFetch gives for an absent field.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchInterface(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Tenant form of the key; tenant 10 gives hitf:config:10:SRM:S1, field interface:ORDER.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(INTERFACE_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // Captured for the loader in the same way as in fetchInterfaceServer.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // A miss is loaded by tenant, namespace, server and interface code and written back
        // through the tenant cacheInterface, keeping read and write on the same field.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result,
                        () -> supportInstance.getInterface(tenantId, namespace, serverCode, interfaceCode),
                        obj -> cacheInterface(tenantId, namespace, serverCode, interfaceCode, obj)));
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheMonitor(String namespace, String serverCode, String interfaceCode, Object value) {
        // Monitor writes follow the same legacy rule as the other legacy writes.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Monitor configuration sits in the server hash under monitor:<interfaceCode>, next to the
        // interface record with the same code.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        // Tagged INTERFACE_MONITOR, matching both delMonitor overloads.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_MONITOR.name());
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheMonitor(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        // Write-back target for the tenant fetchMonitor.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_MONITOR.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delMonitor(String namespace, String serverCode, String interfaceCode) {
        // Legacy monitor deletes are skipped when legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_MONITOR.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delMonitor(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Tenant-scoped monitor delete, run regardless of legacy mode.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_MONITOR.name());
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchMonitor(String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Legacy monitor reads return null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        // No loader or write-back, so only data already stored under the legacy key is returned.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceMonitorCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchMonitor(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Tenant hash, same monitor:<interfaceCode> field as the legacy read.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(MONITOR_MAY_KEY, interfaceCode)
                .buildHshRedisKey();

        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // A miss is loaded through getMonitor and written back through cacheMonitor.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceMonitorCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result,
                        () -> supportInstance.getMonitor(tenantId, namespace, serverCode, interfaceCode),
                        obj -> cacheMonitor(tenantId, namespace, serverCode, interfaceCode, obj)));
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheDocParam(String namespace, String serverCode, String interfaceCode, Long paramId, Object value) {
        // Document-parameter writes follow the legacy rule.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Each document parameter gets its own field, doc_param:<interfaceCode>:<paramId>. No
        // single-parameter fetch exists in this class; these fields are read only through
        // fetchAllParam.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DOC_PARAM_MAP_KEY, interfaceCode, paramId)
                .buildHshRedisKey();

        // Parameters are tagged INTERFACE_DOCUMENT_ALL, whereas single documents written by
        // cacheDoc use INTERFACE_DOCUMENT.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT_ALL.name());
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheDocParam(Long tenantId, String namespace, String serverCode, String interfaceCode, Long paramId, Object value) {
        // Tenant form; a null paramId is still passed to the field template as it is.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DOC_PARAM_MAP_KEY, interfaceCode, paramId)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT_ALL.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delDocParam(String namespace, String serverCode, String interfaceCode, Long paramId) {
        // Legacy parameter deletes are skipped when legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DOC_PARAM_MAP_KEY, interfaceCode, paramId)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT_ALL.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delDocParam(Long tenantId, String namespace, String serverCode, String interfaceCode, Long paramId) {
        // Tenant-scoped parameter delete, tagged the same as the write.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DOC_PARAM_MAP_KEY, interfaceCode, paramId)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT_ALL.name());
    }

    /**
     * 获取接口下所有文档参数Cache
     */
    public List<DocumentParamDTO> fetchAllParam(String namespace, String serverCode, String interfaceCode) {
        // Empty list instead of null when legacy mode is off, so callers can iterate without a
        // null check.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return Collections.emptyList();
        }
        // No field is set: the key addresses the whole server hash, which is read in one call
        // below.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode).buildHshRedisKey();

        // The filter below depends on the field layout of DOC_PARAM_MAP_KEY. Parameter 7 of
        // interface ORDER is stored as doc_param:ORDER:7 and is selected by the prefix
        // doc_param:ORDER:. Changing that constant means changing the literal in this filter too.
        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDocumentAllCache, () -> {
            // A missing hash yields an empty map without calling doFetchHshMap, and parseFields
            // then returns an empty list.
            if (!RedisCacheHelper.hasHshKey(hshRedisKey)) {
                return Collections.<String, String>emptyMap();
            }
            // Every field of the hash is fetched as a String, including fields of other kinds;
            // parseFields decodes only those that match the prefix.
            return RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null);
        });
        // Order of the result follows the map's key iteration order; nothing here sorts by
        // paramId.
        return parseFields(allInterfaceServerInfo, "doc_param:" + interfaceCode + ":", DocumentParamDTO.class);
    }

    /**
     * 获取接口下所有文档参数Cache
     */
    public List<DocumentParamDTO> fetchAllParam(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Tenant hash key without a field, e.g. hitf:config:10:SRM:S1.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode).buildHshRedisKey();

        // This is the same bulk read as the legacy overload, over the tenant-scoped hash
        // hitf:config:<tenantId>:<namespace>:<serverCode>.
        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDocumentAllCache, () -> {
            // Same empty-map shortcut for a hash that does not exist.
            if (!RedisCacheHelper.hasHshKey(hshRedisKey)) {
                return Collections.<String, String>emptyMap();
            }
            return RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null);
        });
        return parseFields(allInterfaceServerInfo, "doc_param:" + interfaceCode + ":", DocumentParamDTO.class);
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheDoc(String namespace, String serverCode, String interfaceCode, Object value) {
        // Document writes follow the legacy rule.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Documents use the field doc:<interfaceCode>, which does not start with doc_param:, so
        // fetchAllParam's filter never picks them up.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT.name());
    }

    /**
     * 将接口数据配置数据塞入Cache
     */
    public static void cacheDoc(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        // Write-back target for the tenant fetchDoc.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delDoc(String namespace, String serverCode, String interfaceCode) {
        // Legacy document deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT.name());
    }

    /**
     * 删除接口数据配置数据Cache
     */
    public static void delDoc(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Removes only doc:<interfaceCode>; the doc_param: fields of the same interface are
        // deleted one by one through delDocParam.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DOCUMENT.name());
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchDoc(String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // No loader; a legacy document is returned only if already stored.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDocumentCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口数据配置数据Cache
     */
    public <T> T fetchDoc(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Tenant hash with the same doc:<interfaceCode> field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DOC_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // A miss is loaded through getDocument and written back through cacheDoc.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDocumentCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result,
                        () -> supportInstance.getDocument(tenantId, namespace, serverCode, interfaceCode),
                        obj -> cacheDoc(tenantId, namespace, serverCode, interfaceCode, obj)));
    }

    /**
     * 获取接口数据源配置Cache
     */
    public <T> T fetchDs(String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Legacy data-source reads return null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        // Data-source configuration is field ds:<interfaceCode> of the server hash.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDatasourceCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口数据源配置Cache
     */
    public <T> T fetchDs(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Tenant hash, same ds: field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // The loader calls getModelConfig, and the result is written back through the tenant
        // cacheDs further down, which builds the same key as this read.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceDatasourceCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result,
                        () -> supportInstance.getModelConfig(tenantId, namespace, serverCode, interfaceCode),
                        obj -> cacheDs(tenantId, namespace, serverCode, interfaceCode, obj)));
    }

    /**
     * 删除接口数据源配置Cache
     */
    public static void delDs(String namespace, String serverCode, String interfaceCode) {
        // Legacy data-source deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // Tagged INTERFACE_DATASOURCE, as are both cacheDs overloads.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DATASOURCE.name());
    }

    /**
     * 删除接口数据源配置Cache
     */
    public static void delDs(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Tenant-scoped data-source delete.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_DATASOURCE.name());
    }

    /**
     * 添加接口数据源配置Cache
     */
    public static void cacheDs(String namespace, String serverCode, String interfaceCode, Object value) {
        // Legacy data-source writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DATASOURCE.name());
    }

    /**
     * 添加接口数据源配置Cache
     */
    public static void cacheDs(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        // Also the write-back for fetchDs.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(DS_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_DATASOURCE.name());
    }

    /**
     * 获取接口文件配置Cache
     */
    public <T> T fetchFileConfig(String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        // File configuration is field file_config:<interfaceCode>.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceFileConfCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取接口文件配置Cache
     */
    public <T> T fetchFileConfig(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        // Tenant hash, same file_config: field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        // Unlike fetchDs, no loader or write-back is passed here; filling this field is left to
        // cacheFileConfig.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfaceFileConfCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 删除接口文件配置数据Cache
     */
    public static void delFileConfig(String namespace, String serverCode, String interfaceCode) {
        // Legacy file-config deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_FILE_CONF.name());
    }

    /**
     * 删除接口文件配置数据Cache
     */
    public static void delFileConfig(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        // Tenant-scoped file-config delete, tagged INTERFACE_FILE_CONF like the writes.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_FILE_CONF.name());
    }

    /**
     * 文件配置数据塞入Cache
     */
    public static void cacheFileConfig(String namespace, String serverCode, String interfaceCode, Object value) {
        // Legacy file-config writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_FILE_CONF.name());
    }

    /**
     * 文件配置数据塞入Cache
     */
    public static void cacheFileConfig(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        // Tenant-scoped write of the field read by fetchFileConfig.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(FILE_CONFIG_MAP_KEY, interfaceCode)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_FILE_CONF.name());
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheTransform(String namespace, String serverCode, String interfaceCode, String transformLevel, Object value) {
        // Legacy transform writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Transform records are keyed by interface and level: interface ORDER at level HEAD is
        // field transform:ORDER:HEAD.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        // Transforms are tagged INTERFACE_PM_FIELD, the same name the composite transform methods
        // use.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheTransform(Long tenantId, String namespace, String serverCode, String interfaceCode, String transformLevel, Object value) {
        // Tenant form of the transform write.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delTransform(String namespace, String serverCode, String interfaceCode, String transformLevel) {
        // Legacy transform deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delTransform(Long tenantId, String namespace, String serverCode, String interfaceCode, String transformLevel) {
        // Tenant-scoped transform delete.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheCompositeTransform(String applicationCode, String interfaceCode, String transformLevel, Object value) {
        // Legacy composite writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Composite transforms go into the application hash instead of a server hash: application
        // APP gives hitf:config:COMPOSITE:APP, with the same transform:<interface>:<level> field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheCompositeTransform(Long tenantId, String applicationCode, String interfaceCode, String transformLevel, Object value) {
        // Tenant form: tenant 10 and application APP give hitf:config:COMPOSITE:10:APP.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delCompositeTransform(String applicationCode, String interfaceCode, String transformLevel) {
        // Legacy composite deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delCompositeTransform(Long tenantId, String applicationCode, String interfaceCode, String transformLevel) {
        // Tenant-scoped composite transform delete.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_FIELD.name());
    }

    /**
     * 获取数据转核心配置Cache
     */
    public <T> T fetchCompositeTransform(String applicationCode, String interfaceCode, String transformLevel, Class<T> result) {
        // Null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        // Shares interfacePmFieldCache with fetchTransform; the application hash key keeps the
        // entries apart.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmFieldCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取数据转核心配置Cache
     */
    public <T> T fetchCompositeTransform(Long tenantId, String applicationCode, String interfaceCode, String transformLevel, Class<T> result) {
        // Tenant application hash, same transform field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        // No loader is supplied; the value has to have been stored by cacheCompositeTransform.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmFieldCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取数据转核心配置Cache
     */
    public <T> T fetchTransform(String namespace, String serverCode, String interfaceCode, String transformLevel, Class<T> result) {
        // Null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        // No loader or write-back for legacy transforms.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmFieldCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取数据转核心配置Cache
     */
    public <T> T fetchTransform(Long tenantId, String namespace, String serverCode, String interfaceCode, String transformLevel, Class<T> result) {
        // Tenant server hash, field transform:<interface>:<level>.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(TRANSFORM_MAP_KEY, interfaceCode, transformLevel)
                .buildHshRedisKey();

        // No loader here either; the field is filled only through cacheTransform.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmFieldCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheCastDetail(String namespace, String serverCode, String interfaceCode, String castLevel, Long castLineId, Object value) {
        // Legacy cast-line writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        // Tagged INTERFACE_PM_VALUE_LINE_ALL, as is every cast-detail write and delete in this
        // class.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 数据转换核心配置数据塞入Cache
     */
    public static void cacheCastDetail(Long tenantId, String namespace, String serverCode, String interfaceCode, String castLevel, Long castLineId, Object value) {
        // Tenant server hash for the same cast-line field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 数据转换组合核心配置数据塞入Cache
     */
    public static void cacheApplicationInstCastDetail(String applicationCode, String interfaceCode, String castLevel, Long castLineId, Object value) {
        // Legacy application cast-line writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Application-level cast lines go into the composite application hash, so
        // fetchApplicationInstAllCastDetail, not fetchAllCastDetail, reads them back.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 数据转换组合核心配置数据塞入Cache
     */
    public static void cacheApplicationInstCastDetail(Long tenantId, String applicationCode, String interfaceCode, String castLevel, Long castLineId, Object value) {
        // Tenant application hash, e.g. hitf:config:COMPOSITE:10:APP.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 获取所有数据转核心细节配置Cache
     */
    public List<ValueMappingLineConfigVO> fetchAllCastDetail(String namespace, String serverCode, String interfaceCode, String castLevel) {
        // Empty list while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return Collections.emptyList();
        }
        // Key without a field, addressing the whole legacy server hash.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode).buildHshRedisKey();

        // Fields are selected by the prefix cast:<interfaceCode>:<castLevel>, which must follow
        // CAST_DETAIL_MAP_KEY. For example, interface ORDER and level HEAD select the line stored
        // as cast:ORDER:HEAD:15. Each selected value is parsed from JSON into
        // ValueMappingLineConfigVO.
        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmValueLineAllCache,
                () -> RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null));
        // Cast lines come back in the map's key iteration order, not ordered by line id.
        return parseFields(allInterfaceServerInfo, "cast:" + interfaceCode + ":" + castLevel, ValueMappingLineConfigVO.class);
    }

    /**
     * 获取所有数据转核心细节配置Cache
     */
    public List<ValueMappingLineConfigVO> fetchAllCastDetail(Long tenantId, String namespace, String serverCode, String interfaceCode, String castLevel) {
        // Same bulk read over the tenant server hash
        // hitf:config:<tenantId>:<namespace>:<serverCode>.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode).buildHshRedisKey();

        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmValueLineAllCache,
                () -> RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null));
        // The map goes from doFetchHshMap straight to parseFields, with no hasHshKey step as in
        // fetchAllParam, and parseFields needs it to be non-null.
        return parseFields(allInterfaceServerInfo, "cast:" + interfaceCode + ":" + castLevel, ValueMappingLineConfigVO.class);
    }

    /**
     * 获取所有数据转核心细节配置Cache
     */
    public List<ValueMappingLineConfigVO> fetchApplicationInstAllCastDetail(String applicationCode, String interfaceCode, String castLevel) {
        // Empty list while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return Collections.emptyList();
        }
        // Reads the whole legacy application hash, which also holds composite transforms; the
        // cast: prefix keeps those out of the result.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode).buildHshRedisKey();

        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmValueLineAllCache,
                () -> RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null));
        // Same prefix rule as fetchAllCastDetail, applied to the application hash.
        return parseFields(allInterfaceServerInfo, "cast:" + interfaceCode + ":" + castLevel, ValueMappingLineConfigVO.class);
    }

    /**
     * 获取所有数据转核心细节配置Cache
     */
    public List<ValueMappingLineConfigVO> fetchApplicationInstAllCastDetail(Long tenantId, String applicationCode, String interfaceCode, String castLevel) {
        // Tenant application hash, e.g. hitf:config:COMPOSITE:10:APP, read whole.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode).buildHshRedisKey();

        // 获取命名空间下的所有接口配置信息
        Map<String, String> allInterfaceServerInfo = LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, interfacePmValueLineAllCache,
                () -> RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null));
        // Returns the decoded cast lines for one interface and level of the application.
        return parseFields(allInterfaceServerInfo, "cast:" + interfaceCode + ":" + castLevel, ValueMappingLineConfigVO.class);
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delCastDetail(String namespace, String serverCode, String interfaceCode, String castLevel, Long castLineId) {
        // Legacy cast-line deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        // Removes one line; the other lines of the same interface and level remain.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delCastDetail(Long tenantId, String namespace, String serverCode, String interfaceCode, String castLevel, Long castLineId) {
        // Tenant-scoped cast-line delete.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delApplicationInstCastDetail(String applicationCode, String interfaceCode, String castLevel, Long castLineId) {
        // Legacy application cast-line deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_APPLICATION_SERVER_KEY, applicationCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        // Removes one line from the legacy application hash.
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 删除数据转换核心配置数据Cache
     */
    public static void delApplicationInstCastDetail(Long tenantId, String applicationCode, String interfaceCode, String castLevel, Long castLineId) {
        // Tenant application cast-line delete.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(APPLICATION_SERVER_KEY, tenantId, applicationCode)
                .hshKey(CAST_DETAIL_MAP_KEY, interfaceCode, castLevel, castLineId)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.INTERFACE_PM_VALUE_LINE_ALL.name());
    }

    /**
     * 单据数据治理配置数据塞入Cache
     */
    public static void cachePacketEncrypt(String namespace, String serverCode, String interfaceCode, String sourceType, String encryptDirection, Object value) {
        // Legacy packet-encrypt writes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // The first part of the field depends on the source type: ITF, compared ignoring case,
        // uses the interface code, and any other value, null included, uses the server code. For
        // server S1, interface ORDER and direction IN, sourceType itf gives
        // packet_encrypt:ORDER:IN, anything else gives packet_encrypt:S1:IN.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        // Tagged PACKET_ENCRYPT, as are both delPacketEncrypt overloads.
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.PACKET_ENCRYPT.name());
    }

    /**
     * 单据数据治理配置数据塞入Cache
     */
    public static void cachePacketEncrypt(Long tenantId, String namespace, String serverCode, String interfaceCode, String sourceType, String encryptDirection, Object value) {
        // Tenant form, same source-type rule for the field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.PACKET_ENCRYPT.name());
    }

    /**
     * 删除单据数据治理配置数据Cache
     */
    public static void delPacketEncrypt(String namespace, String serverCode, String interfaceCode, String encryptDirection, String sourceType) {
        // Legacy packet-encrypt deletes only run in legacy mode.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return;
        }
        // Here and in both fetch overloads the parameters come as direction then source type, the
        // reverse of cachePacketEncrypt; swapping them at a call site builds a different field.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.PACKET_ENCRYPT.name());
    }

    /**
     * 删除单据数据治理配置数据Cache
     */
    public static void delPacketEncrypt(Long tenantId, String namespace, String serverCode, String interfaceCode, String encryptDirection, String sourceType) {
        // Tenant-scoped delete with the same field rule.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.PACKET_ENCRYPT.name());
    }

    /**
     * 获取单据数据治理配置Cache
     */
    public <T> T fetchPacketEncrypt(String namespace, String serverCode, String interfaceCode, String encryptDirection, String sourceType, Class<T> result) {
        // Null while legacy mode is off.
        if (getCacheProperties() == null || !getCacheProperties().isUseLegacy()) {
            return null;
        }
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(LEGACY_INTERFACE_SERVER_KEY, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        // No loader; the legacy value must already be stored.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, packetEncryptCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * 获取单据数据治理配置Cache
     */
    public <T> T fetchPacketEncrypt(Long tenantId, String namespace, String serverCode, String interfaceCode, String encryptDirection, String sourceType, Class<T> result) {
        // Tenant server hash, same source-type rule.
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(PACKET_ENCRYPT_MAP_KEY,
                        "ITF".equalsIgnoreCase(sourceType) ? interfaceCode : serverCode,
                        encryptDirection)
                .buildHshRedisKey();

        // No loader is passed, so the record has to have been written through cachePacketEncrypt
        // with the same source type and direction.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, packetEncryptCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * Tenant-only fetch of field BIZ_OBJECT:<interfaceCode> of the server hash; there is no legacy
     * overload and no legacy-mode check. No loader is passed, so the field has to have been stored
     * through cacheBizObjectConfig.
     */
    public <T> T fetchBizObjectConfig(Long tenantId, String namespace, String serverCode, String interfaceCode, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(BIZ_OBJECT_MAP_KEY, interfaceCode)
                .buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, bizObjectCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * Stores business-object configuration in the field that fetchBizObjectConfig reads, tagged
     * BIZ_OBJECT.
     */
    public static void cacheBizObjectConfig(Long tenantId, String namespace, String serverCode, String interfaceCode, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(BIZ_OBJECT_MAP_KEY, interfaceCode)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.BIZ_OBJECT.name());
    }

    /**
     * Removes that one field; like the other tenant deletes it runs in any legacy mode.
     */
    public static void delBizObjectConfig(Long tenantId, String namespace, String serverCode, String interfaceCode) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, namespace, serverCode)
                .hshKey(BIZ_OBJECT_MAP_KEY, interfaceCode)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.BIZ_OBJECT.name());
    }

    /**
     * The server code fills both the hash key and the field: tenant 10, namespace SRM and server
     * S1 give hash hitf:config:10:SRM:S1 and field service_proxy:S1.
     */
    public static void cacheServiceProxy(Long tenantId, String nameSpace, String serverCode, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, nameSpace, serverCode)
                .hshKey(SERVICE_PROXY_MAP_KEY, serverCode)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.SERVICE_PROXY.name());
    }

    /**
     * Reads the field written by cacheServiceProxy through serviceProxyCache; no loader is given,
     * so nothing is fetched from InterfaceOperateService here.
     */
    public <T> T fetchServiceProxy(Long tenantId, String nameSpace, String serverCode, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, nameSpace, serverCode)
                .hshKey(SERVICE_PROXY_MAP_KEY, serverCode)
                .buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, serviceProxyCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * Removes the service-proxy field, tagged SERVICE_PROXY like the write.
     */
    public static void delServiceProxy(Long tenantId, String nameSpace, String serverCode) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(INTERFACE_SERVER_KEY, tenantId, nameSpace, serverCode)
                .hshKey(SERVICE_PROXY_MAP_KEY, serverCode)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.SERVICE_PROXY.name());
    }

    /**
     * 获取接口服务注册数据
     * @param namespace 命名空间
     * @param serverCode 服务编码
     * @return InterfaceServerDTO
     */
    public InterfaceServerDTO getInterfaceServer(String namespace, String serverCode, String interfaceCode) {
        // Stays null if the chosen fetch finds nothing; the caller then gets null, not an
        // exception.
        InterfaceServerDTO interfaceServer = null;

        // The user-context tenant comes from the logged-in details; without details tenantId stays
        // null and the namespace's tenant is used below.
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        Long tenantId = null;
        if (Objects.nonNull(userDetails)) {
            tenantId = CommonInternalHelper.getContextTenantId(userDetails);
        }
        Long orgTenantId = null;
        // The namespace serves as a tenant number here: getTenant looks it up in the hitf:tenant
        // hash, so a namespace with no tenant record ends in the exception below.
        TenantVO tenantVO = getTenant(namespace);
        if (tenantVO != null) {
            orgTenantId = tenantVO.getTenantId();
        }

        logger.info("The current user context tenant id : [{}], the tenant id of the namespace [{}] is [{}]", tenantId, namespace, orgTenantId);

        // A namespace with no tenant is rejected before any server hash is read.
        if (Objects.isNull(orgTenantId)) {
            // 服务标识对应的租户编码不存在
            throw new IllegalArgumentException(MessageAccessor.getMessage("error.hitf.service_namespace_not_exists", new String[]{namespace}).getDesc());
        }
        // 当出现登录用户的租户id不存在时，返回服务对应租户下的信息
        if (tenantId == null) {
            logger.info("The current user context tenant is null, get service data from the namespace tenant [{}]", orgTenantId);
            // Calls without a user tenant read the namespace tenant's server, with no fallback to
            // the default tenant.
            return fetchInterfaceServer(orgTenantId, namespace, serverCode, InterfaceServerDTO.class);
        }
        // Access is refused only when both tenants are non-default and differ: namespace tenant 10
        // with user tenant 20 throws, while namespace tenant 10 with a default-tenant user, or a
        // default-tenant namespace with user tenant 20, passes.
        if (!orgTenantId.equals(BaseConstants.DEFAULT_TENANT_ID)
                && !tenantId.equals(BaseConstants.DEFAULT_TENANT_ID)
                && !orgTenantId.equals(tenantId)) {
            throw new CommonException("error.hitf.permission.forbidden", new Object[]{interfaceCode});
        }

        // 当前用户租户为平台层，返回服务对应租户的信息
        if (BaseConstants.DEFAULT_TENANT_ID.equals(tenantId)) {
            logger.info("The current user context tenant is platform identity [0], get service data from the namespace tenant [{}]", orgTenantId);
            // A default-tenant user reads the namespace tenant's server, with no fallback step.
            interfaceServer = fetchInterfaceServer(orgTenantId, namespace, serverCode, InterfaceServerDTO.class);
        } else {
            logger.info("The current user context tenant is tenant identity [{}], get service data from the tenant [{}]", tenantId, tenantId);
            // A tenant user reads its own tenant's copy first: user tenant 20 with a
            // default-tenant namespace reads tenant 20's server, even though the namespace belongs
            // to the default tenant.
            interfaceServer = fetchInterfaceServer(tenantId, namespace, serverCode, InterfaceServerDTO.class);
            // 租户下的服务信息不存在，或者未接口发布
            if (Objects.isNull(interfaceServer) || !interfaceServer.hasPublished()) {
                logger.info("The service data obtained from the tenant [{}] does not exist or is invalid, get service data from platform tenant [{}]", tenantId, BaseConstants.DEFAULT_TENANT_ID);
                // Fallback to the default tenant's copy when the tenant copy is missing or
                // unpublished; hasPublished is not checked again, so an unpublished default copy
                // is still returned.
                interfaceServer = fetchInterfaceServer(BaseConstants.DEFAULT_TENANT_ID, namespace, serverCode, InterfaceServerDTO.class);
            }
        }
        // Null only if the fetch for the chosen tenant, and the fallback where one applies, both
        // find nothing.
        return interfaceServer;
    }

    /**
     * Maps a tenant number to its TenantVO through field tenant_num:<tenantNum> of the hash
     * hitf:tenant. A miss is loaded from InterfaceOperateService and written back through the
     * injected tenantCacheHelper, which is why this is an instance method.
     */
    public TenantVO getTenant(String tenantNum) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key("hitf:tenant")
                .hshKey("tenant_num:" + tenantNum)
                .buildHshRedisKey();

        // Captured for the loader, as in the other loading fetches.
        InterfaceOperateService supportInstance = ApiInvokeContext.HITF_OPERATE_SERVICE.get();

        // The loader casts the operate service's getTenant result to TenantVO, so anything other
        // than a TenantVO or null raises a ClassCastException.
        return LambdaUtils.cacheFirstLoad(getCacheProperties().isEnable(), hshRedisKey, tenantCache,
                () -> RedisCacheHelper.doFetch(hshRedisKey, TenantVO.class,
                        () -> (TenantVO) supportInstance.getTenant(tenantNum),
                        obj -> tenantCacheHelper.cacheTenant(tenantNum, obj)));
    }

    /**
     * The fields of a bulk-read hash whose names start with the prefix; each holds a JSON string, which RedisHelper
     * parses into the type.
     */
    private static <T> List<T> parseFields(Map<String, String> fields, String prefix, Class<T> type) {
        // The RedisHelper bean is looked up on every call because this static method has no
        // injected fields. A prefix that matches no field gives an empty list, and a null map
        // throws when keySet is called.
        RedisHelper redisHelper = ApplicationContextHelper.getContext().getBean(RedisHelper.class);
        // 获取命名空间下的所有接口定义信息(JsonString)
        return fields.keySet()
                .stream()
                .filter(item -> item.startsWith(prefix))
                .map(item -> redisHelper.fromJson(fields.get(item), type))
                .collect(Collectors.toList());
    }
}
