/*
 * Carries one business object's metadata as a flat, mutable bean. It combines identifiers and
 * names for its domain, data object, logic and physical model, tenant, extension table and schema
 * with its field list and an optional combination relation tree. It holds no logic: every field is
 * private, with a public getter and a void setter that read or assign it directly. The Swagger
 * annotations only describe each property for API documentation. Every field starts null, so
 * callers must treat any value as possibly absent.
 */
package org.torraro.boot.customize.modeler.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 元数据超集 dto
 *
 */
public class BusinessObjectMetadata {

    /**
     * Identity of the object itself; the IDs that follow link it to its domain, data object and
     * models, and nothing here checks that they agree with each other or with the codes and names
     * further down.
     */
    @ApiModelProperty("业务对象ID")
    private Long businessObjectId;
    @ApiModelProperty("领域ID")
    private Long domainId;
    @ApiModelProperty("数据对象ID")
    private Long dataObjectId;
    @ApiModelProperty("逻辑模型ID")
    private Long logicModelId;
    @ApiModelProperty("业务对象编码")
    private String businessObjectCode;
    @ApiModelProperty("业务对象名称")
    private String businessObjectName;
    /**
     * The physical model ID and name are stored independently, so setting one does not fill in or
     * verify the other.
     */
    @ApiModelProperty("物理模型ID")
    private Long physicalModelId;
    @ApiModelProperty("物理模型名称")
    private String physicalModelName;
    @ApiModelProperty("业务对象来源")
    private String sourceType;
    /**
     * Flags use the Boolean wrapper, so null means unset and is distinct from false; unboxing a
     * null flag into a primitive boolean throws NullPointerException.
     */
    @ApiModelProperty("是否启用")
    private Boolean enabledFlag;
    @ApiModelProperty("是否正向创建")
    private Boolean autoCreateFlag;
    @ApiModelProperty("自定义主键code")
    private String customPrimaryKeyCode;
    @ApiModelProperty("发布状态")
    private String publishStatus;
    @ApiModelProperty("描述")
    private String remark;
    @ApiModelProperty("租户ID")
    private Long tenantId;
    @ApiModelProperty("扩展表ID")
    private Long extendsTableId;
    @ApiModelProperty("扩展表名称")
    private String extendsTableName;
    /**
     * Marked required only in the API documentation; nothing in this class rejects a null value,
     * so any check has to happen where the object is received or built.
     */
    @ApiModelProperty(value = "业务对象类型", required = true)
    private String businessObjectType;
    /**
     * The precedence described here is not applied in this class; this field only holds the
     * object's own value, and combining it with the domain's value is left to whoever reads it.
     */
    @ApiModelProperty("是否允许同步到物理模型，领域优先级更高")
    private Boolean physicalSyncFlag;
    @ApiModelProperty("租户名")
    private String tenantName;
    @ApiModelProperty("领域编码")
    private String domainCode;
    @ApiModelProperty("领域名称")
    private String domainName;
    @ApiModelProperty("服务编码")
    private String serviceCode;
    @ApiModelProperty("schema名称")
    private String schemaName;
    @ApiModelProperty("数据源类型")
    private String dataSourceType;
    /**
     * Kept separately from customPrimaryKeyCode; neither is derived from the other here, so each
     * must be set explicitly.
     */
    @ApiModelProperty("主键")
    private String primaryKey;
    /**
     * Unlike the Boolean flags above, this is a String, so its content is whatever text the
     * producer writes rather than a true, false or null wrapper.
     */
    @ApiModelProperty("是否支持多语言")
    private String supportMultiLang;
    @ApiModelProperty("组合业务对象编码")
    private String businessObjectCombineCode;
    @ApiModelProperty("组合业务对象名称")
    private String businessObjectCombineName;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list, so changes made through either side are visible through the other.
     */
    @ApiModelProperty("业务对象字段列表")
    private List<BusinessObjectFieldVO> businessObjectFieldVOList;
    /**
     * Root node of a BusinessObjectRelation tree whose children hang off its
     * businessObjectRelationList; it starts null and stays null unless set.
     */
    @ApiModelProperty("组合业务对象关系字段树")
    private BusinessObjectRelation relationTree;

    public Long getBusinessObjectId() {
        return businessObjectId;
    }

    public void setBusinessObjectId(Long businessObjectId) {
        this.businessObjectId = businessObjectId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getDataObjectId() {
        return dataObjectId;
    }

    public void setDataObjectId(Long dataObjectId) {
        this.dataObjectId = dataObjectId;
    }

    public Long getLogicModelId() {
        return logicModelId;
    }

    public void setLogicModelId(Long logicModelId) {
        this.logicModelId = logicModelId;
    }

    public String getBusinessObjectCode() {
        return businessObjectCode;
    }

    public void setBusinessObjectCode(String businessObjectCode) {
        this.businessObjectCode = businessObjectCode;
    }

    public String getBusinessObjectName() {
        return businessObjectName;
    }

    public void setBusinessObjectName(String businessObjectName) {
        this.businessObjectName = businessObjectName;
    }

    public Long getPhysicalModelId() {
        return physicalModelId;
    }

    public void setPhysicalModelId(Long physicalModelId) {
        this.physicalModelId = physicalModelId;
    }

    public String getPhysicalModelName() {
        return physicalModelName;
    }

    public void setPhysicalModelName(String physicalModelName) {
        this.physicalModelName = physicalModelName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public Boolean getAutoCreateFlag() {
        return autoCreateFlag;
    }

    public void setAutoCreateFlag(Boolean autoCreateFlag) {
        this.autoCreateFlag = autoCreateFlag;
    }

    public String getCustomPrimaryKeyCode() {
        return customPrimaryKeyCode;
    }

    public void setCustomPrimaryKeyCode(String customPrimaryKeyCode) {
        this.customPrimaryKeyCode = customPrimaryKeyCode;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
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

    public Long getExtendsTableId() {
        return extendsTableId;
    }

    public void setExtendsTableId(Long extendsTableId) {
        this.extendsTableId = extendsTableId;
    }

    public String getExtendsTableName() {
        return extendsTableName;
    }

    public void setExtendsTableName(String extendsTableName) {
        this.extendsTableName = extendsTableName;
    }

    public String getBusinessObjectType() {
        return businessObjectType;
    }

    public void setBusinessObjectType(String businessObjectType) {
        this.businessObjectType = businessObjectType;
    }

    public Boolean getPhysicalSyncFlag() {
        return physicalSyncFlag;
    }

    public void setPhysicalSyncFlag(Boolean physicalSyncFlag) {
        this.physicalSyncFlag = physicalSyncFlag;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getSupportMultiLang() {
        return supportMultiLang;
    }

    public void setSupportMultiLang(String supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    public String getBusinessObjectCombineCode() {
        return businessObjectCombineCode;
    }

    public void setBusinessObjectCombineCode(String businessObjectCombineCode) {
        this.businessObjectCombineCode = businessObjectCombineCode;
    }

    public String getBusinessObjectCombineName() {
        return businessObjectCombineName;
    }

    public void setBusinessObjectCombineName(String businessObjectCombineName) {
        this.businessObjectCombineName = businessObjectCombineName;
    }

    /**
     * Nothing initialises this list, so it returns null until the setter is called; check for null
     * before iterating.
     */
    public List<BusinessObjectFieldVO> getBusinessObjectFieldVOList() {
        return businessObjectFieldVOList;
    }

    public void setBusinessObjectFieldVOList(List<BusinessObjectFieldVO> businessObjectFieldVOList) {
        this.businessObjectFieldVOList = businessObjectFieldVOList;
    }

    public BusinessObjectRelation getRelationTree() {
        return relationTree;
    }

    public void setRelationTree(BusinessObjectRelation relationTree) {
        this.relationTree = relationTree;
    }
}
