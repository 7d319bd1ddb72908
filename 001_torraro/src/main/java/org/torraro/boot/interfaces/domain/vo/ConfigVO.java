/*
 * Holds the parse settings for one packet mapping run: the tenant, the data type, the nested
 * field-mapping and value-mapping configs, and a switch for trace logs. Jackson leaves null fields
 * out when it serializes this object. toString prints every field in JSON style, and nested
 * objects print through their own toString. PacketMappingExecutionVO.spreadTenant reads both
 * nested configs from here to push its tenant ID down, but it never writes this class's own
 * tenantId.
 */
package org.torraro.boot.interfaces.domain.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.torraro.boot.interfaces.infra.enums.PacketDataTypeEnum;

/**
 * 解析配置
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ConfigVO {
    /**
     * 租户ID
     */
    private Long tenantId;
    /**
     * 数据类型
     */
    private PacketDataTypeEnum dataType;

    /**
     * 字段关联配置
     */
    private FieldMappingConfigVO fieldMappingConfig;

    /**
     * 值关联配置
     */
    private ValueMappingConfigVO valueMappingConfig;

    /**
     * 开启日志
     */
    private Boolean enableTraceMappingLogs;

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public PacketDataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(PacketDataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public FieldMappingConfigVO getFieldMappingConfig() {
        return fieldMappingConfig;
    }

    public void setFieldMappingConfig(FieldMappingConfigVO fieldMappingConfig) {
        this.fieldMappingConfig = fieldMappingConfig;
    }

    public ValueMappingConfigVO getValueMappingConfig() {
        return valueMappingConfig;
    }

    public void setValueMappingConfig(ValueMappingConfigVO valueMappingConfig) {
        this.valueMappingConfig = valueMappingConfig;
    }

    /**
     * Returns a boxed Boolean that stays null until it is set, so a caller that unboxes it must
     * handle null first.
     */
    public Boolean getEnableTraceMappingLogs() {
        return enableTraceMappingLogs;
    }

    public void setEnableTraceMappingLogs(Boolean enableTraceMappingLogs) {
        this.enableTraceMappingLogs = enableTraceMappingLogs;
    }

    /**
     * The output is built by reflection, so any field added later appears in it without a change
     * here.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
