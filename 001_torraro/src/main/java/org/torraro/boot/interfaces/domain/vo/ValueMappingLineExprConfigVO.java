/*
 * Holds one expression rule of a value-mapping line: the source value and how it is obtained, an
 * order number, and tenant, status and version data. castLineId links the rule to its parent line.
 * PacketMappingExecutionVO.spreadTenant sets tenantId on each of these rules found under a line.
 * The two ID setters return this so calls can chain, and the others return void.
 */
package org.torraro.boot.interfaces.domain.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 接口转换-值转换行-表达式 VO
 */
public class ValueMappingLineExprConfigVO implements Serializable {

    /**
     * Fixed serial version; changing it breaks deserialization of instances serialized with the
     * current value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 接口值转换行表达式ID
     */
    @Encrypt
    private Long exprRuleId;

    /**
     * 接口值转换行ID
     */
    @Encrypt
    private Long castLineId;

    /**
     * 表达式字段值
     */
    private String exprFieldSourceValue;

    /**
     * 表达式顺序
     */
    private Long orderSeq;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * 状态
     */
    private String statusCode;

    /**
     * 版本
     */
    private Float version;

    /**
     * 起始版本
     */
    private Float fromVersion;

    /**
     * 表达式字段取值方式
     */
    private ValueMappingExprTypeEnum exprFieldSourceType;

    public Long getExprRuleId() {
        return exprRuleId;
    }

    /**
     * Returns this, as in new ValueMappingLineExprConfigVO().setExprRuleId(a).setCastLineId(b).
     */
    public ValueMappingLineExprConfigVO setExprRuleId(Long exprRuleId) {
        this.exprRuleId = exprRuleId;
        return this;
    }

    public Long getCastLineId() {
        return castLineId;
    }

    public ValueMappingLineExprConfigVO setCastLineId(Long castLineId) {
        this.castLineId = castLineId;
        return this;
    }

    public String getExprFieldSourceValue() {
        return exprFieldSourceValue;
    }

    public void setExprFieldSourceValue(String exprFieldSourceValue) {
        this.exprFieldSourceValue = exprFieldSourceValue;
    }

    /**
     * A boxed Long that may be null, so any caller that sorts by it must place or reject null
     * entries first.
     */
    public Long getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(Long orderSeq) {
        this.orderSeq = orderSeq;
    }

    public Long getTenantId() {
        return tenantId;
    }

    /**
     * Overwritten when PacketMappingExecutionVO.spreadTenant runs with a non-null tenant.
     */
    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public Float getVersion() {
        return version;
    }

    public void setVersion(Float version) {
        this.version = version;
    }

    public Float getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Float fromVersion) {
        this.fromVersion = fromVersion;
    }

    /**
     * May be null when unset; a switch on a null enum throws NullPointerException, so callers must
     * check it first.
     */
    public ValueMappingExprTypeEnum getExprFieldSourceType() {
        return exprFieldSourceType;
    }

    public void setExprFieldSourceType(ValueMappingExprTypeEnum exprFieldSourceType) {
        this.exprFieldSourceType = exprFieldSourceType;
    }

    /**
     * Reflective JSON style, which is also used when a parent line prints its exprConfigs list.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
