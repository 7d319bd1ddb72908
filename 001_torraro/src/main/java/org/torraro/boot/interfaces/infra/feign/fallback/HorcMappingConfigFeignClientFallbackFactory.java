package org.torraro.boot.interfaces.infra.feign.fallback;

/**
 * <p>
 * 接口降级处理
 *
 * </p>
 */
@Deprecated
public class HorcMappingConfigFeignClientFallbackFactory {
}
