/*
 * Holds one refreshable flag under "torraro.interface.invoke", enableDocParamMerge, which defaults
 * to true and is bound from torraro.interface.invoke.enable-doc-param-merge.
 */
package org.torraro.boot.interfaces.infra.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 接口调用配置信息
 */
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = InvokeProperties.PREFIX)
public class InvokeProperties {

    public static final String PREFIX = "torraro.interface.invoke";

    /**
     * 默认启用DocParam合并功能
     */
    private boolean enableDocParamMerge = true;

    public boolean isEnableDocParamMerge() {
        return enableDocParamMerge;
    }

    public void setEnableDocParamMerge(boolean enableDocParamMerge) {
        this.enableDocParamMerge = enableDocParamMerge;
    }
}
