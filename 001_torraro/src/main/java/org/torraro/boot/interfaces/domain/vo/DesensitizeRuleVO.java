/*
 * Carries one masking rule: its ID and code, the masking way and type, the mask range, the mask
 * character and count, a sensitive string and an enabled flag. Every value is stored as it is
 * given. Any relation between values, such as maskStart against maskEnd, is left to the code that
 * applies the rule. The accessors for way and type drop the Enum suffix that their fields carry.
 * Bean tools therefore see properties named desensitizeWay and desensitizeType, while the
 * reflective toString prints the field names.
 */
package org.torraro.boot.interfaces.domain.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.torraro.boot.interfaces.infra.enums.DesensitizeTypeEnum;
import org.torraro.boot.interfaces.infra.enums.DesensitizeWayEnum;
import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 脱敏规则
 */
public class DesensitizeRuleVO implements Serializable {
    /**
     * ID,表示主键
     */
    @Encrypt
    private Long desensitizeRuleId;
    /**
     * 编码
     */
    private String ruleCode;
    /**
     * 脱敏方式 值集：HITF.DESENSITIZE_WAY
     */
    private DesensitizeWayEnum desensitizeWayEnum;
    /**
     * 脱敏类型 值集：HITF.DESENSITIZE_TYPE
     */
    private DesensitizeTypeEnum desensitizeTypeEnum;
    /**
     * 屏蔽起始位
     */
    private Integer maskStart;
    /**
     * 屏蔽结束位
     */
    private Integer maskEnd;
    /**
     * 毫码方式为指定字符时指的标识字符
     */
    private String maskStr;
    /**
     * 替换方式为指定字符时指的替换字符的数量
     */
    private Integer maskNum;
    /**
     * 敏感字符串
     */
    private String sensitiveStr;

    /**
     * 启用标识
     */
    private Boolean enabledFlag;

    public Long getDesensitizeRuleId() {
        return desensitizeRuleId;
    }

    public void setDesensitizeRuleId(Long desensitizeRuleId) {
        this.desensitizeRuleId = desensitizeRuleId;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    /**
     * Reads the field desensitizeWayEnum, but the bean property name taken from this getter is
     * desensitizeWay.
     */
    public DesensitizeWayEnum getDesensitizeWay() {
        return desensitizeWayEnum;
    }

    public void setDesensitizeWay(DesensitizeWayEnum desensitizeWayEnum) {
        this.desensitizeWayEnum = desensitizeWayEnum;
    }

    public DesensitizeTypeEnum getDesensitizeType() {
        return desensitizeTypeEnum;
    }

    public void setDesensitizeType(DesensitizeTypeEnum desensitizeTypeEnum) {
        this.desensitizeTypeEnum = desensitizeTypeEnum;
    }

    /**
     * maskStart and maskEnd are boxed Integers and may be null, so callers must check them before
     * unboxing them for index arithmetic.
     */
    public Integer getMaskStart() {
        return maskStart;
    }

    public void setMaskStart(Integer maskStart) {
        this.maskStart = maskStart;
    }

    public Integer getMaskEnd() {
        return maskEnd;
    }

    public void setMaskEnd(Integer maskEnd) {
        this.maskEnd = maskEnd;
    }

    public String getMaskStr() {
        return maskStr;
    }

    public void setMaskStr(String maskStr) {
        this.maskStr = maskStr;
    }

    public Integer getMaskNum() {
        return maskNum;
    }

    public void setMaskNum(Integer maskNum) {
        this.maskNum = maskNum;
    }

    public String getSensitiveStr() {
        return sensitiveStr;
    }

    public void setSensitiveStr(String sensitiveStr) {
        this.sensitiveStr = sensitiveStr;
    }

    /**
     * Boxed Boolean that is null when unset, so a check such as Boolean.TRUE.equals treats an
     * unset flag as not enabled.
     */
    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * Reflection uses field names, so the masking way and type appear here as desensitizeWayEnum
     * and desensitizeTypeEnum.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
