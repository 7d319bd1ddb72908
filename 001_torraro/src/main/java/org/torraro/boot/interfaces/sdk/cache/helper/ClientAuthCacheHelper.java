/*
 * Keeps each client's authorization config in one Redis hash, with the client's own entry and one
 * entry per role stored as separate fields. Static cache and delete methods write or remove a
 * single field and pass the name of the matching local cache group to RedisCacheHelper. Instance
 * fetch methods go through LambdaUtils.cacheFirstLoad with the enable flag, one injected Caffeine
 * cache and a Redis loader. fetchClientAndRole builds on fetchAllClientConfig: it reads the whole
 * hash and assembles the client together with its role list.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.dto.ClientAuthDTO;
import org.torraro.boot.interfaces.sdk.dto.ClientRoleDTO;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.RedisHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 客户端的授权配置Redis缓存帮助类
 */
@Component
public class ClientAuthCacheHelper {

    /**
     * Templates whose %s takes the value passed with them to key or hshKey. The hash is per
     * client; its fields are the client entry and one entry per role id.
     */
    public static final String KEY = "hitf:config:CLIENTS:%s";
    public static final String CLIENT_MAP_KEY = "CLIENT:%s";
    public static final String ROLE_MAP_KEY = "ROLE:%s";
    private static final Logger logger = LoggerFactory.getLogger(ClientAuthCacheHelper.class);
    @Resource
    private InvokeCacheProperties invokeCacheProperties;
    /**
     * Local caches for the lookups below: client entry, role entry and whole hash.
     */
    @Resource
    private Cache<Object, Object> interfaceClientAuthCache;
    @Resource
    private Cache<Object, Object> interfaceRoleAuthCache;
    @Resource
    private Cache<Object, Object> interfaceClientAuthAllCache;
    @Resource
    private Cache<Object, Object> interfaceClientRoleAuthCache;

    public static void cacheClientAuth(String client, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(CLIENT_MAP_KEY, client).buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_CLIENT_AUTH.name());
    }

    public static void delClientAuth(String client) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(CLIENT_MAP_KEY, client).buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_CLIENT_AUTH.name());
    }

    /**
     * The caller chooses the result type, and the Redis loader maps the stored value to it.
     */
    public <T> T fetchClientAuth(String client, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(CLIENT_MAP_KEY, client).buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfaceClientAuthCache, () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * Role entries live in the same client hash as the client entry, under a field built from the
     * role id.
     */
    public static void cacheRoleAuth(String client, Long roleId, Object value) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(ROLE_MAP_KEY, roleId).buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_ROLE_AUTH.name());
    }

    public static void delRoleAuth(String client, Long roleId) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(ROLE_MAP_KEY, roleId).buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey,
            InvokeCacheConfiguration.InterfaceInvokeCacheEnum.INTERFACE_ROLE_AUTH.name());
    }

    public <T> T fetchRoleAuth(String client, Long roleId, Class<T> result) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, client).hshKey(ROLE_MAP_KEY, roleId).buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfaceRoleAuthCache, () -> RedisCacheHelper.doFetch(hshRedisKey, result, null, null));
    }

    /**
     * No field is set, so the loader reads the whole hash, and the whole-hash cache is passed to
     * cacheFirstLoad.
     */
    public Map<String, String> fetchAllClientConfig(String clientName) {
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
            .key(KEY, clientName).buildHshRedisKey();
        return LambdaUtils.cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey,
            interfaceClientAuthAllCache,
            () -> RedisCacheHelper.doFetchHshMap(hshRedisKey, String.class, null));
    }

    /**
     * Returns null when the hash is empty, and also when no field starts with CLIENT, even if role
     * fields exist.
     */
    public ClientAuthDTO fetchClientAndRole(String clientName, RedisHelper redisHelper) {
        ClientAuthDTO clientAuthDTO = null;
        Map<String, String> clientMap = fetchAllClientConfig(clientName);
        if (MapUtils.isEmpty(clientMap)) {
            return null;
        }
        List<ClientRoleDTO> clientRoleList = new ArrayList<>();
        // Fields are sorted only by prefix. If more than one field starts with CLIENT, the one met
        // last in iteration order wins.
        for (Map.Entry<String, String> entry : clientMap.entrySet()) {
            if (entry.getKey().startsWith("ROLE")) {
                clientRoleList.add(redisHelper.fromJson(entry.getValue(), ClientRoleDTO.class));
            }
            if (entry.getKey().startsWith("CLIENT")) {
                clientAuthDTO = redisHelper.fromJson(entry.getValue(), ClientAuthDTO.class);
            }
        }
        // Roles are attached only when a client entry was found. If the hash has no role fields,
        // an empty list is attached.
        if (clientAuthDTO != null) {
            clientAuthDTO.setClientRoleList(clientRoleList);
        }
        return clientAuthDTO;
    }
}
