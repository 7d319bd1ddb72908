/*
 * Holds one field definition of a logic model as a plain serializable bean, filled through setters
 * and read through getters, with toString listing every property in declaration order. Only id
 * carries @Encrypt; the logicModelId property here does not, although the logicModelId path
 * variable of ModelEntityFeignClient does. Setters store values as given with no checks, so any
 * combination of nulls is possible.
 */
package org.torraro.boot.platform.entity.collector.model.vo;

import java.io.Serializable;
import java.util.StringJoiner;

import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 逻辑模型字段对象
 */
public class LogicModelFieldVO implements Serializable {

	/**
	 * A fixed serialVersionUID lets instances serialized before a compatible field change still
	 * deserialize; changing this number makes earlier serialized objects fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2377465118424441252L;
	/**
	 * 主键
	 */
	@Encrypt
	private Long id;

    /**
     * 逻辑模型ID
     */
    private Long logicModelId;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * 字段编码
     */
    private String code;

    /**
     * 字段名
     */
    private String fieldName;

    /**
     * 显示名
     */
    private String displayName;

    /**
     * 描述
     */
    private String description;

    /**
     * 是否必输
     */
    private Integer requiredFlag;

    /**
     * 是否主键
     */
    private Integer primaryFlag;

    /**
     * 是否多语言
     */
    private Integer multiLanguageFlag;

    /**
     * 字段类型（数据库字段类型）
     */
    private String dataType;

    /**
     * 字段长度
     */
    private Integer dataSize;

    /**
     * 字段缺省值
     */
    private String defaultValue;

    /**
     * 字段类型
     */
    private String fieldType;

    /**
     * 值集编码
     */
    private String valueListCode;

    /**
     * 编码规则编码
     */
    private String ruleCode;

    /**
     * 加密标识
     */
    private Integer encryptFlag;

    /**
     * 子表新增可编辑标识
     */
    private Integer subCanEditFlag;

    /**
     * 是否启用
     */
    private Integer enabledFlag;

    /**
     * 正则表达式
     */
    private String regexpExpression;

    /**
     * 物理字段名称
     */
    private String physicalFieldName;

    /**
     * 物理字段数据类型
     */
    private String physicalFieldDataType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLogicModelId() {
        return logicModelId;
    }

    /**
     * No check ties this value to an existing logic model or to tenantId.
     */
    public void setLogicModelId(Long logicModelId) {
        this.logicModelId = logicModelId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Flags are boxed Integer and default to null, so comparing a null flag with an int literal
     * unboxes it and throws NullPointerException.
     */
    public Integer getRequiredFlag() {
        return requiredFlag;
    }

    public void setRequiredFlag(Integer requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public Integer getPrimaryFlag() {
        return primaryFlag;
    }

    public void setPrimaryFlag(Integer primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public Integer getMultiLanguageFlag() {
        return multiLanguageFlag;
    }

    public void setMultiLanguageFlag(Integer multiLanguageFlag) {
        this.multiLanguageFlag = multiLanguageFlag;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * dataType, fieldType and physicalFieldDataType are three independent strings; setting one
     * never updates the others.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * dataSize is null until set, so arithmetic on the unboxed value needs a null check first.
     */
    public Integer getDataSize() {
        return dataSize;
    }

    public void setDataSize(Integer dataSize) {
        this.dataSize = dataSize;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * The default is kept as text whatever dataType says; nothing here parses or converts it.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueListCode() {
        return valueListCode;
    }

    public void setValueListCode(String valueListCode) {
        this.valueListCode = valueListCode;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    public Integer getEncryptFlag() {
        return encryptFlag;
    }

    public void setEncryptFlag(Integer encryptFlag) {
        this.encryptFlag = encryptFlag;
    }

    public Integer getSubCanEditFlag() {
        return subCanEditFlag;
    }

    public void setSubCanEditFlag(Integer subCanEditFlag) {
        this.subCanEditFlag = subCanEditFlag;
    }

    public Integer getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Integer enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getRegexpExpression() {
        return regexpExpression;
    }

    /**
     * The expression is stored only as a string and never compiled in this class, so an invalid
     * pattern is accepted without error.
     */
    public void setRegexpExpression(String regexpExpression) {
        this.regexpExpression = regexpExpression;
    }

    public String getPhysicalFieldName() {
        return physicalFieldName;
    }

    /**
     * physicalFieldName is separate from fieldName and code; none of the three is derived from
     * another here.
     */
    public void setPhysicalFieldName(String physicalFieldName) {
        this.physicalFieldName = physicalFieldName;
    }

    public String getPhysicalFieldDataType() {
        return physicalFieldDataType;
    }

    public void setPhysicalFieldDataType(String physicalFieldDataType) {
        this.physicalFieldDataType = physicalFieldDataType;
    }

	/**
	 * Builds LogicModelFieldVO[...] with StringJoiner and ", " between entries. String properties
	 * are wrapped in single quotes and numbers are not, so a null code prints as code='null' while
	 * a null dataSize prints as dataSize=null. Example: id 7, code "name" and everything else null
	 * gives a string that starts LogicModelFieldVO[id=7, logicModelId=null, tenantId=null,
	 * code='name', fieldName='null', and so on. New properties appear only if added to this chain
	 * by hand.
	 */
	@Override
	public String toString() {
		return new StringJoiner(", ", LogicModelFieldVO.class.getSimpleName() + "[", "]")
				.add("id=" + id)
				.add("logicModelId=" + logicModelId)
				.add("tenantId=" + tenantId)
				.add("code='" + code + "'")
				.add("fieldName='" + fieldName + "'")
				.add("displayName='" + displayName + "'")
				.add("description='" + description + "'")
				.add("requiredFlag=" + requiredFlag)
				.add("primaryFlag=" + primaryFlag)
				.add("multiLanguageFlag=" + multiLanguageFlag)
				.add("dataType='" + dataType + "'")
				.add("dataSize=" + dataSize)
				.add("defaultValue='" + defaultValue + "'")
				.add("fieldType='" + fieldType + "'")
				.add("valueListCode='" + valueListCode + "'")
				.add("ruleCode='" + ruleCode + "'")
				.add("encryptFlag=" + encryptFlag)
				.add("subCanEditFlag=" + subCanEditFlag)
				.add("enabledFlag=" + enabledFlag)
				.add("regexpExpression='" + regexpExpression + "'")
				.add("physicalFieldName='" + physicalFieldName + "'")
				.add("physicalFieldDataType='" + physicalFieldDataType + "'")
				.toString();
	}
}
