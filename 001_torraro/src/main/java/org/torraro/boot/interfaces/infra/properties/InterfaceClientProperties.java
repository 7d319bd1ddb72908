/*
 * Binds the client-call settings under the "torraro.interface.boot" prefix, and @RefreshScope lets
 * them be rebound at runtime. Most of the flags default to false; the file-download conversion
 * flag defaults to true. The tenant settings combine in getEmbeddedTenantPathVariableKeys. It
 * always returns the single default key, and it adds the configured key array only when the
 * multi-tenant override flag is on.
 */
package org.torraro.boot.interfaces.infra.properties;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 接口调用配置信息
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InterfaceClientProperties.PREFIX)
public class InterfaceClientProperties {

    /**
     * Spring Boot's relaxed binding maps keys under this prefix onto the fields, so
     * defaultTenantPathVariableKey is set by
     * torraro.interface.boot.default-tenant-path-variable-key.
     */
    public static final String PREFIX = "torraro.interface.boot";
    /**
     * RestTemplate多租户上下文覆盖功能是否开启
     */
    private boolean tenantContextOverrideEnabled = false;
    /**
     * 多租户Key值开关
     */
    private boolean multiTenantVariablesOverrideEnabled = false;
    /**
     * 多租户Key对应的值
     */
    private String[] tenantPathVariableKeys = new String[]{"organizationId", "tenantId"};
    /**
     * 默认多租户映射路径值
     */
    private String defaultTenantPathVariableKey = "organizationId";

    /**
     * Defaults to true, the only flag in this class that starts enabled.
     */
    private boolean forceConvertFileDownloadEnabled = true;
    /**
     * 默认请求头的content-type是否开启
     */
    private boolean defaultRequestContentTypeEnabled = false;

    public boolean isTenantContextOverrideEnabled() {
        return tenantContextOverrideEnabled;
    }

    public void setTenantContextOverrideEnabled(boolean tenantContextOverrideEnabled) {
        this.tenantContextOverrideEnabled = tenantContextOverrideEnabled;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes the bound
     * configuration.
     */
    public String[] getTenantPathVariableKeys() {
        return tenantPathVariableKeys;
    }

    public void setTenantPathVariableKeys(String[] tenantPathVariableKeys) {
        this.tenantPathVariableKeys = tenantPathVariableKeys;
    }

    public boolean isMultiTenantVariablesOverrideEnabled() {
        return multiTenantVariablesOverrideEnabled;
    }

    public void setMultiTenantVariablesOverrideEnabled(boolean multiTenantVariablesOverrideEnabled) {
        this.multiTenantVariablesOverrideEnabled = multiTenantVariablesOverrideEnabled;
    }

    public String getDefaultTenantPathVariableKey() {
        return defaultTenantPathVariableKey;
    }

    public void setDefaultTenantPathVariableKey(String defaultTenantPathVariableKey) {
        this.defaultTenantPathVariableKey = defaultTenantPathVariableKey;
    }

    /**
     * 获取租户路径变量key值
     *
     * @return Set<String>
     */
    public Set<String> getEmbeddedTenantPathVariableKeys() {
        // A new HashSet is built on every call, so callers may add to or remove from the result
        // without touching these properties.
        Set<String> tenantPathVariables = Sets.newHashSet(getDefaultTenantPathVariableKey());
        if (isMultiTenantVariablesOverrideEnabled()) {
            // Duplicates collapse in the set. With the defaults and the flag on,
            // {"organizationId"} plus ["organizationId", "tenantId"] gives {"organizationId",
            // "tenantId"}. With the flag off, only {"organizationId"} is returned.
            tenantPathVariables.addAll(Arrays.asList(getTenantPathVariableKeys()));
        }
        return tenantPathVariables;
    }

    public boolean isForceConvertFileDownloadEnabled() {
        return forceConvertFileDownloadEnabled;
    }

    public void setForceConvertFileDownloadEnabled(boolean forceConvertFileDownloadEnabled) {
        this.forceConvertFileDownloadEnabled = forceConvertFileDownloadEnabled;
    }

    public boolean isDefaultRequestContentTypeEnabled() {
        return defaultRequestContentTypeEnabled;
    }

    public void setDefaultRequestContentTypeEnabled(boolean defaultRequestContentTypeEnabled) {
        this.defaultRequestContentTypeEnabled = defaultRequestContentTypeEnabled;
    }
}
