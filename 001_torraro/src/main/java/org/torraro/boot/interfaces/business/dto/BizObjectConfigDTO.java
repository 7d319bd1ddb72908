/*
 * Describes a business object interface configuration and derives two things from it: which
 * execution types are allowed, and which request parameters belong to a given execution type. A
 * parameter belongs to a type when its paramCategory equals the enum constant's name exactly. The
 * required-parameter lookup reuses that filtered list and narrows it further by requiredFlag.
 */
package org.torraro.boot.interfaces.business.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.enums.BizObjectExecType;

/**
 * 业务对象接口配置
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BizObjectConfigDTO {

    private String bizObjectCode;
    /**
     * 主键字段编码
     */
    private String primaryKeyCode;
    /**
     * 允许的执行方式，多个执行方式使用逗号分隔
     * @see BizObjectExecType
     */
    private String executionType;
    private List<BizObjectReqParamDTO> bizObjectReqParams;
    private List<BizObjectFieldDTO> bizObjectFields;

    /**
     * The execution types named in executionType; empty when none.
     */
    public Set<BizObjectExecType> resolveBizAllowedExecutionType() {
        if (StringUtils.isBlank(executionType)) {
            return Collections.emptySet();
        }
        // Splits on commas, drops blank pieces and trims the rest, so "X, ,Y" looks up only "X"
        // and "Y". Duplicates collapse in the set. A piece that is not an exact constant name
        // makes valueOf throw IllegalArgumentException.
        return Stream.of(executionType.split(","))
                .filter(StringUtils::isNotBlank)
                .map(type -> BizObjectExecType.valueOf(type.trim()))
                .collect(Collectors.toSet());
    }

    /**
     * 执行方式对应的请求参数，即参数类别为执行方式名称的参数
     */
    public List<BizObjectReqParamDTO> getRequestParamsByExecType(BizObjectExecType execType) {
        // A missing parameter list or a null execution type yields an empty list instead of null
        // or an exception.
        if (bizObjectReqParams == null || execType == null) {
            return Collections.emptyList();
        }
        return bizObjectReqParams.stream()
                .filter(param -> execType.name().equals(param.getParamCategory()))
                .collect(Collectors.toList());
    }

    /**
     * 执行方式对应的必输请求参数
     */
    public List<BizObjectReqParamDTO> getRequiredParamsByExecType(BizObjectExecType execType) {
        // Only an explicit TRUE counts as required; a null requiredFlag is treated as optional.
        return getRequestParamsByExecType(execType).stream()
                .filter(param -> Boolean.TRUE.equals(param.getRequiredFlag()))
                .collect(Collectors.toList());
    }
}
