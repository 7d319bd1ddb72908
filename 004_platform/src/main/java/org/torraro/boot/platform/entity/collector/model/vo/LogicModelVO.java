/*
 * Holds one logic model as a serializable bean. It records the model's code, name and type; the
 * table, schema, service and data source it refers to; tenant and organisation settings; and its
 * publish and enabled state. Values enter through setters with no validation and leave through
 * getters, and toString lists all of them in declaration order. Only id carries @Encrypt.
 */
package org.torraro.boot.platform.entity.collector.model.vo;

import java.io.Serializable;
import java.util.StringJoiner;

import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 逻辑模型对象
 */
public class LogicModelVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable across compatible
	 * field changes; altering it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2817782197465752413L;
    /**
     * 主键
     */
    @Encrypt
    private Long id;

    /**
     * 实体对应表名
     */
    private String refTableCode;

    /**
     * 实体对应表描述
     */
    private String refTableName;

    /**
     * 实体对应服务
     */
    private String refServiceCode;

    /**
     * 实体对应schema
     */
    private String refSchemaName;

    /**
     * 实体对应数据源
     */
    private String refDataSourceType;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * 实体编码
     */
    private String code;

    /**
     * 实体名
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 数据源类型
     */
    private String dataSourceType;

    /**
     * 逻辑模型类型
     */
    private String type;

    /**
     * 租户级标识
     */
    private Integer tenantFlag;

    /**
     * 主键
     */
    private String primaryKey;

    /**
     * 多语言标识
     */
    private Integer multiLanguageFlag;

    /**
     * 冗余表编码
     */
    private String redundantTableCode;

    /**
     * 冗余表名称
     */
    private String redundantTableName;

    /**
     * 冗余表类型
     */
    private String redundantTableType;

    /**
     * 所属组织模式
     */
    private String assignPattern;

    /**
     * 继承的父逻辑模型编码
     */
    private String extendsParentCode;

    /**
     * 发布状态
     */
    private String publishStatus;

    /**
     * 是否生效
     */
    private Integer enabledFlag;

    /**
     * 所属系统
     */
    private String sourceSystem;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRefTableCode() {
        return refTableCode;
    }

    public void setRefTableCode(String refTableCode) {
        this.refTableCode = refTableCode;
    }

    public String getRefTableName() {
        return refTableName;
    }

    public void setRefTableName(String refTableName) {
        this.refTableName = refTableName;
    }

    public String getRefServiceCode() {
        return refServiceCode;
    }

    /**
     * refServiceCode and dataSourceType share names with the filter parameters of
     * ModelEntityFeignClient.logicModel; nothing in this bean compares them with those filters.
     */
    public void setRefServiceCode(String refServiceCode) {
        this.refServiceCode = refServiceCode;
    }

    public String getRefSchemaName() {
        return refSchemaName;
    }

    public void setRefSchemaName(String refSchemaName) {
        this.refSchemaName = refSchemaName;
    }

    public String getRefDataSourceType() {
        return refDataSourceType;
    }

    /**
     * refDataSourceType and dataSourceType are separate properties, and setting one leaves the
     * other as it was.
     */
    public void setRefDataSourceType(String refDataSourceType) {
        this.refDataSourceType = refDataSourceType;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * tenantFlag and the other flags are boxed Integer and null until set, so unboxing a null flag
     * in an int comparison throws NullPointerException.
     */
    public Integer getTenantFlag() {
        return tenantFlag;
    }

    public void setTenantFlag(Integer tenantFlag) {
        this.tenantFlag = tenantFlag;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * primaryKey is a String and unrelated to the Long id; the two are never kept in step here.
     */
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Integer getMultiLanguageFlag() {
        return multiLanguageFlag;
    }

    public void setMultiLanguageFlag(Integer multiLanguageFlag) {
        this.multiLanguageFlag = multiLanguageFlag;
    }

    public String getRedundantTableCode() {
        return redundantTableCode;
    }

    /**
     * The three redundant table properties are set independently, and nothing requires them to be
     * all present or all absent.
     */
    public void setRedundantTableCode(String redundantTableCode) {
        this.redundantTableCode = redundantTableCode;
    }

    public String getRedundantTableName() {
        return redundantTableName;
    }

    public void setRedundantTableName(String redundantTableName) {
        this.redundantTableName = redundantTableName;
    }

    public String getRedundantTableType() {
        return redundantTableType;
    }

    public void setRedundantTableType(String redundantTableType) {
        this.redundantTableType = redundantTableType;
    }

    public String getAssignPattern() {
        return assignPattern;
    }

    public void setAssignPattern(String assignPattern) {
        this.assignPattern = assignPattern;
    }

    public String getExtendsParentCode() {
        return extendsParentCode;
    }

    /**
     * The parent is held as a code string, not as an id or a LogicModelVO reference.
     */
    public void setExtendsParentCode(String extendsParentCode) {
        this.extendsParentCode = extendsParentCode;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    /**
     * publishStatus is free text, and any string, including null, is accepted.
     */
    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Integer getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * enabledFlag is separate from publishStatus, and either can change without affecting the
     * other.
     */
    public void setEnabledFlag(Integer enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

	/**
	 * Builds LogicModelVO[...] with StringJoiner and ", " separators, quoting string properties
	 * but not numbers, so an unset name prints name='null' and an unset tenantFlag prints
	 * tenantFlag=null. Example: id 3, refTableCode "orders" and everything else null gives a
	 * string that begins LogicModelVO[id=3, refTableCode='orders', refTableName='null', and so on.
	 * Properties added to the class must be appended to this chain by hand.
	 */
	@Override
	public String toString() {
		return new StringJoiner(", ", LogicModelVO.class.getSimpleName() + "[", "]")
				.add("id=" + id)
				.add("refTableCode='" + refTableCode + "'")
				.add("refTableName='" + refTableName + "'")
				.add("refServiceCode='" + refServiceCode + "'")
				.add("refSchemaName='" + refSchemaName + "'")
				.add("refDataSourceType='" + refDataSourceType + "'")
				.add("tenantId=" + tenantId)
				.add("code='" + code + "'")
				.add("name='" + name + "'")
				.add("description='" + description + "'")
				.add("dataSourceType='" + dataSourceType + "'")
				.add("type='" + type + "'")
				.add("tenantFlag=" + tenantFlag)
				.add("primaryKey='" + primaryKey + "'")
				.add("multiLanguageFlag=" + multiLanguageFlag)
				.add("redundantTableCode='" + redundantTableCode + "'")
				.add("redundantTableName='" + redundantTableName + "'")
				.add("redundantTableType='" + redundantTableType + "'")
				.add("assignPattern='" + assignPattern + "'")
				.add("extendsParentCode='" + extendsParentCode + "'")
				.add("publishStatus='" + publishStatus + "'")
				.add("enabledFlag=" + enabledFlag)
				.add("sourceSystem='" + sourceSystem + "'")
				.toString();
	}
}
