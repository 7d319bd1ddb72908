/*
 * Binds the invoke-cache settings under "torraro.interface.invoke.cache". The cache is off by
 * default, with an initial size of 64, a maximum of 256, and both expiry and refresh set to 180
 * seconds after write. The setters for enable and the four numeric fields return this, so they can
 * be chained. The useLegacy and clearCache setters return nothing.
 */
package org.torraro.boot.interfaces.infra.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 缓存配置
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InvokeCacheProperties.PREFIX)
public class InvokeCacheProperties {

    /**
     * For example, torraro.interface.invoke.cache.maximum-size=512 would replace the 256 default.
     */
    public static final String PREFIX = "torraro.interface.invoke.cache";

    /**
     * Defaults to true.
     */
    private boolean useLegacy = true;
    /**
     * 是否开启缓存
     */
    private boolean enable = false;
    /**
     * 初始化的空间大小
     */
    private Long initialSize = 64L;

    /**
     * 最大缓存空间
     */
    private Long maximumSize = 256L;

    /**
     * 初始化缓存后超过此时间删除
     */
    private Long expireSecondsAfterWrite = 180L;

    /**
     * 初始化缓存后超过此时间重新加载
     */
    private Long refreshSecondsAfterWrite = 180L;

    /**
     * 是否清空缓存
     */
    private Boolean clearCache = Boolean.TRUE;

    /**
     * clearCache is a boxed Boolean, so this getter returns null if null was set, and callers that
     * unbox it must allow for that.
     */
    public Boolean getClearCache() {
        return clearCache;
    }

    public void setClearCache(Boolean clearCache) {
        this.clearCache = clearCache;
    }

    public boolean isUseLegacy() {
        return useLegacy;
    }

    public void setUseLegacy(boolean useLegacy) {
        this.useLegacy = useLegacy;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Returns this, so calls like setEnable(true).setMaximumSize(512L) can be chained.
     */
    public InvokeCacheProperties setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public Long getInitialSize() {
        return initialSize;
    }

    public InvokeCacheProperties setInitialSize(Long initialSize) {
        this.initialSize = initialSize;
        return this;
    }

    public Long getMaximumSize() {
        return maximumSize;
    }

    public InvokeCacheProperties setMaximumSize(Long maximumSize) {
        this.maximumSize = maximumSize;
        return this;
    }

    /**
     * Expiry and refresh share the same 180-second default, so with defaults an entry is due for
     * refresh at the moment it expires.
     */
    public Long getExpireSecondsAfterWrite() {
        return expireSecondsAfterWrite;
    }

    public InvokeCacheProperties setExpireSecondsAfterWrite(Long expireSecondsAfterWrite) {
        this.expireSecondsAfterWrite = expireSecondsAfterWrite;
        return this;
    }

    public Long getRefreshSecondsAfterWrite() {
        return refreshSecondsAfterWrite;
    }

    public InvokeCacheProperties setRefreshSecondsAfterWrite(Long refreshSecondsAfterWrite) {
        this.refreshSecondsAfterWrite = refreshSecondsAfterWrite;
        return this;
    }
}
