/*
 * Caches desensitize rules in Redis hashes under two key schemes, one by rule id and one by tenant
 * and rule code, with a shared Caffeine cache in front for reads. The static cache and flush
 * methods write or delete through RedisCacheHelper under the DESENSITIZE_RULE name. The fetch
 * methods are instance methods that read through LambdaUtils.cacheFirstLoad, using the injected
 * enable flag and Caffeine cache, and parse the value as DesensitizeRuleVO. A rule written under
 * one scheme is found only by the fetch and flush of that same scheme.
 */
package org.torraro.boot.interfaces.sdk.cache.helper;

import com.github.benmanes.caffeine.cache.Cache;

import javax.annotation.Resource;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration.InterfaceInvokeCacheEnum;
import org.torraro.boot.interfaces.domain.vo.DesensitizeRuleVO;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.cache.key.HshRedisKey;
import org.torraro.boot.interfaces.sdk.cache.key.KeyBuilderHelper;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.common.TorraRoService;
import org.springframework.stereotype.Component;

@Component
public class DesensitizeCacheHelper {

    /**
     * Base name: the code-based scheme keeps every rule as a field of this single hash, while the
     * id-based scheme appends the rule id to form one hash per rule.
     */
    private static final String KEY = "hitf:config:DESENSITIZE";
    /**
     * Field for the code-based scheme, rule code then tenant id: code "MOBILE" with tenant 0 gives
     * "MOBILE:0".
     */
    private static final String HASH_KEY = "%s:%d";

    @Resource
    private InvokeCacheProperties invokeCacheProperties;
    @Resource
    private Cache<Object, Object> desensitizeRuleCache;

    /**
     * Id-based scheme: rule 5 is stored in hash "hitf:config:DESENSITIZE:5" under field
     * "DESENSITIZE_RULE:5".
     */
    public static void cacheDesensitizeRule(Long ruleId, Object value) {
        String key = buildCastCacheKey(ruleId);
        String hashKey = buildCastLineCacheHashKey(ruleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hashKey)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.DESENSITIZE_RULE.name());
    }

    public static void cacheDesensitizeRule(Long tenantId, String ruleCode, Object value) {
        String hashKey = String.format(HASH_KEY, ruleCode, tenantId);
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY)
                .hshKey(hashKey)
                .buildHshRedisKey();
        RedisCacheHelper.doCache(hshRedisKey, value, InterfaceInvokeCacheEnum.DESENSITIZE_RULE.name());
    }

    /**
     * Builds the same hash and field as cacheDesensitizeRule(Long, Object) so that entry is
     * removed; the code-based field of the same rule stays in place.
     */
    public static void flushDesensitizeRule(Long ruleId) {
        String key = buildCastCacheKey(ruleId);
        String hashKey = buildCastLineCacheHashKey(ruleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hashKey)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.DESENSITIZE_RULE.name());
    }

    public static void flushDesensitizeRule(Long tenantId, String ruleCode) {
        String hashKey = String.format(HASH_KEY, ruleCode, tenantId);
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY)
                .hshKey(hashKey)
                .buildHshRedisKey();
        RedisCacheHelper.delCache(hshRedisKey, InterfaceInvokeCacheEnum.DESENSITIZE_RULE.name());
    }

    public DesensitizeRuleVO fetchDesensitizeRule(Long ruleId) {
        String key = buildCastCacheKey(ruleId);
        String hashKey = buildCastLineCacheHashKey(ruleId);
        HshRedisKey hshRedisKey = KeyBuilderHelper.create(TorraRoService.Interface.REDIS_DB)
                .key(key)
                .hshKey(hashKey)
                .buildHshRedisKey();
        // No database query is supplied, so a value appears here only after a cacheDesensitizeRule
        // call with the same rule id.
        return LambdaUtils
                .cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey, this.desensitizeRuleCache,
                        () -> RedisCacheHelper
                                .doFetch(hshRedisKey, DesensitizeRuleVO.class, null, null));
    }

    /**
     * Shares the Caffeine cache with the id-based fetch; the two are told apart only by the
     * HshRedisKey passed in.
     */
    public DesensitizeRuleVO fetchDesensitizeRule(Long tenantId, String ruleCode) {
        String hashKey = String.format(HASH_KEY, ruleCode, tenantId);
        HshRedisKey hshRedisKey = KeyBuilderHelper
                .create(TorraRoService.Interface.REDIS_DB)
                .key(KEY)
                .hshKey(hashKey)
                .buildHshRedisKey();
        return LambdaUtils
                .cacheFirstLoad(invokeCacheProperties.isEnable(), hshRedisKey, this.desensitizeRuleCache,
                        () -> RedisCacheHelper
                                .doFetch(hshRedisKey, DesensitizeRuleVO.class, null, null));
    }

    /**
     * Gives KEY, a colon and the id, the per-rule hash name the id-based methods build.
     */
    public static String buildCastCacheKey(Long ruleId) {
        return KEY + ":" + ruleId;
    }

    public static String buildCastLineCacheHashKey(Long ruleId) {
        return "DESENSITIZE_RULE:" + ruleId;
    }
}
