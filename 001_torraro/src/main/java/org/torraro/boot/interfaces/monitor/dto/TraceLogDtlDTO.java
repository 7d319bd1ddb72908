/*
 * Holds the request header, request body, response, mapping trace and error stack text for one
 * trace log detail record, plus flags saying whether the body and response are encrypted.
 * initLogDtl fills the header and body by serializing a RequestPayloadDTO with the caller's
 * ObjectMapper, and it returns this so calls can be chained. appenderMappingTraceContent builds
 * the mapping trace text step by step through string concatenation. clear drops the bulky text
 * fields but keeps the ids, the tenant and the flags.
 */
package org.torraro.boot.interfaces.monitor.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.ApiModelProperty;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 日志请求参数、响应数据结构
 *
 */
public class TraceLogDtlDTO {

    /**
     * Used only by initLogDtl, to report serialization failures.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TraceLogDtlDTO.class);


    /**
     * 主键ID
     */
    @ApiModelProperty("主键ID")
    private Long traceLogDtlId;

    /**
     * 接口日志追踪ID
     */
    @ApiModelProperty(value = "接口日志追踪ID", required = true)
    @NotNull
    private Long traceLogId;

    /**
     * 请求头
     */
    @ApiModelProperty("请求头参数")
    private String reqHeaderParam;

    /**
     * 请求Body参数
     */
    @ApiModelProperty("请求Body参数")
    private String reqBodyParam;

    /**
     * 响应内容
     */
    @ApiModelProperty("响应内容")
    private String respContent;

    /**
     * 报文映射转化信息
     */
    @ApiModelProperty("报文映射转化信息")
    private String mappingTraceContent;

    /**
     * 异常堆栈
     */
    @ApiModelProperty("异常堆栈")
    private String errorStack;



    /**
     * 备注
     */
    @ApiModelProperty("备注说明")
    private String remark;

    /**
     * 租户ID
     */
    @ApiModelProperty("租户ID")
    private Long tenantId;


    /**
     * reqBodyParam是否加密了
     */
    private Boolean reqBodyParamEncryptFlag;


    /**
     * respContent是否加密了
     */
    private Boolean respContentEncryptFlag;

    /**
     * 清除一些参数
     */
    public void clear() {
        // Only the six text fields are nulled; traceLogDtlId, traceLogId, tenantId and both
        // encryption flags survive, so the record can still be linked and identified after
        // clearing.
        reqHeaderParam = null;
        reqBodyParam = null;
        respContent = null;
        mappingTraceContent = null;
        errorStack = null;
        remark = null;
    }


    /**
     * A null payload leaves the object untouched. The header field is set only when the header map
     * is non-empty, so an empty map keeps any earlier reqHeaderParam value. The body is the whole
     * payload serialized, header map included.
     */
    public TraceLogDtlDTO initLogDtl(RequestPayloadDTO payload, ObjectMapper objectMapper) {
        if (payload != null) {
            try {
                if (MapUtils.isNotEmpty(payload.getHeaderParamMap())) {
                    setReqHeaderParam(objectMapper.writeValueAsString(payload.getHeaderParamMap()));
                }
                // If serializing the header throws, this line is skipped and the body stays unset.
                // The exception is logged, not rethrown, so the caller still gets this back with
                // only some of the fields filled.
                setReqBodyParam(objectMapper.writeValueAsString(payload));
            } catch (JsonProcessingException e) {
                LOGGER.error("Json Process Exception Occurred When Dealing initLogDtl ", e);
            }
        }
        return this;
    }

    /**
     * 拼接映射追踪结果
     * @param message 追加内容
     */
    public void appenderMappingTraceContent(final String message) {
        // The single-argument isNoneBlank is true when the current text is not null, empty or
        // whitespace. Example: "a" plus "b" gives "ab", and "a" plus null stays "a" because null
        // becomes "". When the current text is blank it is replaced outright by message, even by
        // null, so "  " plus "x" gives "x".
        if (StringUtils.isNoneBlank(getMappingTraceContent())) {
            this.setMappingTraceContent(String.format("%s%s", getMappingTraceContent(), Optional.ofNullable(message).orElse("")));
        }else {
            this.setMappingTraceContent(message);
        }
    }

    //region getter & setter

    public Long getTraceLogDtlId() {
        return traceLogDtlId;
    }

    public void setTraceLogDtlId(Long traceLogDtlId) {
        this.traceLogDtlId = traceLogDtlId;
    }

    public Long getTraceLogId() {
        return traceLogId;
    }

    public void setTraceLogId(Long traceLogId) {
        this.traceLogId = traceLogId;
    }

    public String getReqHeaderParam() {
        return reqHeaderParam;
    }

    public void setReqHeaderParam(String reqHeaderParam) {
        this.reqHeaderParam = reqHeaderParam;
    }

    public String getReqBodyParam() {
        return reqBodyParam;
    }

    public void setReqBodyParam(String reqBodyParam) {
        this.reqBodyParam = reqBodyParam;
    }

    public String getRespContent() {
        return respContent;
    }

    public void setRespContent(String respContent) {
        this.respContent = respContent;
    }

    public String getMappingTraceContent() {
        return mappingTraceContent;
    }

    public void setMappingTraceContent(String mappingTraceContent) {
        this.mappingTraceContent = mappingTraceContent;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getReqBodyParamEncryptFlag() {
        return reqBodyParamEncryptFlag;
    }

    public void setReqBodyParamEncryptFlag(Boolean reqBodyParamEncryptFlag) {
        this.reqBodyParamEncryptFlag = reqBodyParamEncryptFlag;
    }

    public Boolean getRespContentEncryptFlag() {
        return respContentEncryptFlag;
    }

    public void setRespContentEncryptFlag(Boolean respContentEncryptFlag) {
        this.respContentEncryptFlag = respContentEncryptFlag;
    }

    //endregion

    @Override
    public String toString() {
        // Both encryption flags are left out of this text.
        return "TraceLogDtlDTO{" +
                "traceLogDtlId=" + traceLogDtlId +
                ", traceLogId=" + traceLogId +
                ", reqHeaderParam='" + reqHeaderParam + '\'' +
                ", reqBodyParam='" + reqBodyParam + '\'' +
                ", respContent='" + respContent + '\'' +
                ", mappingTraceContent='" + mappingTraceContent + '\'' +
                ", errorStack='" + errorStack + '\'' +
                ", remark='" + remark + '\'' +
                ", tenantId=" + tenantId +
                '}';
    }
}
