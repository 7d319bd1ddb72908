/*
 * Wraps the list of value-mapping lines. The constructor and the setter store the list reference
 * as given, and the getter returns that same list, so PacketMappingExecutionVO.spreadTenant
 * updates the lines in place.
 */
package org.torraro.boot.interfaces.domain.vo;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 值映射配置
 */
public class ValueMappingConfigVO {
    private List<ValueMappingLineConfigVO> valueMappingLineConfigs;

    public ValueMappingConfigVO() {
    }

    public ValueMappingConfigVO(List<ValueMappingLineConfigVO> valueMappingLineConfigs) {
        this.valueMappingLineConfigs = valueMappingLineConfigs;
    }

    public List<ValueMappingLineConfigVO> getValueMappingLineConfigs() {
        return valueMappingLineConfigs;
    }

    public void setValueMappingLineConfigs(List<ValueMappingLineConfigVO> valueMappingLineConfigs) {
        this.valueMappingLineConfigs = valueMappingLineConfigs;
    }

    /**
     * Prints the list through each line's own JSON-style toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
