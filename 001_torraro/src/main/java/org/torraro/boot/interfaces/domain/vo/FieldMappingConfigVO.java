/*
 * Carries a field mapping (message transformation) configuration: tenant, publish status,
 * transform script and transform type. It is read from JSON with unknown properties ignored and
 * has no logic beyond plain accessors.
 */
package org.torraro.boot.interfaces.domain.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 字段映射（报文转换）配置
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldMappingConfigVO {
    private Long tenantId;
    /**
     * 状态，PUBLISHED 为已发布
     */
    private String statusCode;
    /**
     * 转换脚本
     */
    private String transformScript;
    /**
     * 转换类型，如 REST_TO_REST
     * @see org.torraro.boot.interfaces.infra.constant.TransformType
     */
    private String transformType;

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getTransformScript() {
        return transformScript;
    }

    public void setTransformScript(String transformScript) {
        this.transformScript = transformScript;
    }

    public String getTransformType() {
        return transformType;
    }

    public void setTransformType(String transformType) {
        this.transformType = transformType;
    }

    @Override
    public String toString() {
        // Renders the instance fields, including the whole transform script, as JSON-style text by
        // reflection. A newly added field therefore shows up in this output without any change to
        // this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
