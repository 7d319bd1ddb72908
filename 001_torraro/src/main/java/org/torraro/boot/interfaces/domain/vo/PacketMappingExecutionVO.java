/*
 * Carries one packet mapping execution: the tenant and interface identifiers, the log level, the
 * source and target content, the trace text and the ConfigVO used. spreadTenant copies a tenant ID
 * into this object and down through the config tree. After it runs, the field-mapping config,
 * every value-mapping line and every value and expression config under a line hold the same
 * tenant. Jackson leaves null fields out on output. setTenantNum and setMappingTraceContent return
 * this so calls can chain, while the other setters return void.
 */
package org.torraro.boot.interfaces.domain.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Optional;

import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 信封数据映射执行VO
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PacketMappingExecutionVO {
    /**
     * Tenant of this execution. It is set directly, or by spreadTenant, which also copies it into
     * the nested configs.
     */
    private Long tenantId;
    /**
     * 租户编码
     */
    private String tenantNum;
    /**
     * 生成策略的域名称
     */
    private String namespace;
    /**
     * 服务器编码
     */
    private String serverCode;
    /**
     * 接口代码
     */
    private String interfaceCode;
    /**
     * 日志级别
     */
    private String level;
    /**
     * 原始内容
     */
    private String sourceContent;
    /**
     * 目标内容
     */
    private String targetContent;
    /**
     * 异常内容
     */
    private String mappingTraceContent;
    /**
     * 配置信息
     */
    private ConfigVO configVO;

    /**
     * 接口ID
     */
    @Encrypt
    private Long interfaceId;

    /**
     * A null argument does nothing and leaves every existing tenant ID as it was. When configVO is
     * null, only this object's tenantId changes. ConfigVO's own tenantId and each line's
     * desensitizeTenantId are never touched. Example: tenant 7, with one line holding two value
     * configs and one expression config, puts 7 on this object, on the field-mapping config if
     * present, on the line and on the three child configs.
     */
    public void spreadTenant(Long tenantId) {
        if (tenantId != null) {
            this.tenantId = tenantId;
            if (this.configVO != null) {
                // 字段映射
                if (this.configVO.getFieldMappingConfig() != null) {
                    this.configVO.getFieldMappingConfig().setTenantId(tenantId);
                }
                // Both the value-mapping config and its line list are checked, because either one
                // may be null.
                if (this.configVO.getValueMappingConfig() != null
                        && this.configVO.getValueMappingConfig().getValueMappingLineConfigs() != null) {
                    this.configVO.getValueMappingConfig().getValueMappingLineConfigs().forEach(vl -> {
                        vl.setTenantId(tenantId);
                        // Optional.ofNullable skips a line whose child list is null instead of
                        // throwing an exception.
                        Optional.ofNullable(vl.getValConfigs()).ifPresent(vcs -> vcs.forEach(va -> va.setTenantId(tenantId)));
                        Optional.ofNullable(vl.getExprConfigs()).ifPresent(vcs -> vcs.forEach(va -> va.setTenantId(tenantId)));
                    });
                }
            }
        }
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantNum() {
        return tenantNum;
    }

    /**
     * Returns this so the call can chain, for example with setMappingTraceContent.
     */
    public PacketMappingExecutionVO setTenantNum(String tenantNum) {
        this.tenantNum = tenantNum;
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public String getMappingTraceContent() {
        return mappingTraceContent;
    }

    public PacketMappingExecutionVO setMappingTraceContent(String mappingTraceContent) {
        this.mappingTraceContent = mappingTraceContent;
        return this;
    }

    public ConfigVO getConfigVO() {
        return configVO;
    }

    public void setConfigVO(ConfigVO configVO) {
        this.configVO = configVO;
    }

    public Long getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(Long interfaceId) {
        this.interfaceId = interfaceId;
    }
}
