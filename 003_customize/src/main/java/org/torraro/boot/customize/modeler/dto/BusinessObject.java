/*
 * Carries one business object record as a plain bean, holding its own ids, its codes and flags,
 * and the ids, codes and names of the domain, data object, logic model, physical model, tenant and
 * master object it relates to. Values only move through getters and setters, so any call order
 * works and no state is shared beyond the instance's fields. Most setters return the same
 * instance, so a record can be filled in one chained expression, but nine return void. Annotations
 * carry the behaviour that happens outside the class: JSON output, bean validation, the Spring
 * Data identifier and the @Encrypt marks.
 */
package org.torraro.boot.customize.modeler.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.torraro.starter.keyencrypt.core.Encrypt;
import org.springframework.data.annotation.Id;

@ApiModel("业务对象表")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BusinessObject {

    /**
     * Holds the property names of fifteen of the fields as strings, each equal to the Java field
     * name it matches, such as "domainId" for domainId. A renamed field needs its constant changed
     * to match, because nothing ties the two together at compile time.
     */
    public static final String FIELD_BUSINESS_OBJECT_ID = "businessObjectId";
    public static final String FIELD_DOMAIN_ID = "domainId";
    public static final String FIELD_DATA_OBJECT_ID = "dataObjectId";
    public static final String FIELD_BUSINESS_OBJECT_CODE = "businessObjectCode";
    public static final String FIELD_BUSINESS_OBJECT_NAME = "businessObjectName";
    public static final String FIELD_BUSINESS_OBJECT_TYPE = "businessObjectType";
    public static final String FIELD_PHYSICAL_MODEL_ID = "physicalModelId";
    public static final String FIELD_SOURCE_TYPE = "sourceType";
    public static final String FIELD_ENABLED_FLAG = "enabledFlag";
    public static final String FIELD_AUTO_CREATE_FLAG = "autoCreateFlag";
    public static final String FIELD_CUSTOM_PRIMARY_KEY_CODE = "customPrimaryKeyCode";
    public static final String FIELD_PUBLISH_STATUS = "publishStatus";
    public static final String FIELD_REMARK = "remark";
    public static final String FIELD_TENANT_ID = "tenantId";
    public static final String FIELD_EXTENDS_TABLE_ID = "extendsTableId";

    @ApiModelProperty(value = "业务对象主键")
    @Id
    @Encrypt
    private Long businessObjectId;

    @ApiModelProperty(value = "领域ID", required = true)
    @Encrypt
    private Long domainId;

    @ApiModelProperty(value = "数据对象ID", required = true)
    private Long dataObjectId;

    @ApiModelProperty(value = "逻辑模型ID")
    private Long logicModelId;

    @ApiModelProperty(value = "业务对象编码", required = true)
    @NotBlank
    private String businessObjectCode;

    @ApiModelProperty(value = "业务对象名称", required = true)
    @NotBlank
    private String businessObjectName;

    @ApiModelProperty(value = "物理模型ID", required = true)
    @Encrypt
    private Long physicalModelId;

    @ApiModelProperty(value = "物理模型名称", required = true)
    private String physicalModelName;

    @ApiModelProperty(value = "业务对象来源", required = true)
    private String sourceType;

    @ApiModelProperty(value = "是否启用", required = true)
    @NotNull
    private Boolean enabledFlag;

    @ApiModelProperty(value = "是否正向创建", required = true)
    @NotNull
    private Boolean autoCreateFlag;

    @Length(max = 60)
    @ApiModelProperty(value = "自定义主键code")
    private String customPrimaryKeyCode;

    @ApiModelProperty(value = "发布状态", required = true)
    @NotBlank
    private String publishStatus;

    @ApiModelProperty(value = "描述")
    private String remark;

    /**
     * Documented as required but not constrained, so validation passes with a null tenantId.
     */
    @ApiModelProperty(value = "租户ID", required = true)
    private Long tenantId;

    @ApiModelProperty(value = "扩展表ID")
    private Long extendsTableId;

    @ApiModelProperty(value = "业务对象类型", required = true)
    private String businessObjectType;

    /**
     * From here to the end, no field has a FIELD_ name constant above. A string reference to any
     * of them has to spell the property name itself.
     */
    @ApiModelProperty(value = "所属租户")
    private String tenantName;

    @ApiModelProperty(value = "所属领域编码")
    private String domainCode;

    @ApiModelProperty(value = "所属领域")
    private String domainName;

    @ApiModelProperty(value = "查询条件（名称/编码）")
    private String nameOrCode;

    @ApiModelProperty(value = "创建者名称")
    private String createName;

    @ApiModelProperty(value = "创建者名称")
    private String updateName;

    @ApiModelProperty(value = "数据对象编码")
    private String dataObjectCode;

    @ApiModelProperty(value = "逻辑模型编码")
    private String logicModelCode;

    @ApiModelProperty(value = "逻辑模型主键字段名称")
    private String primaryKeyLogicFieldName;

    @ApiModelProperty(value = "服务编码")
    private String serviceCode;

    @ApiModelProperty(value = "Schema 名称")
    private String schemaName;

    @ApiModelProperty(value = "数据源类型")
    private String dataSourceType;

    @ApiModelProperty(value = "物理模型编码")
    private String physicalModelCode;

    /**
     * Both mode flags are Boolean wrappers with no constraint, so each can be true, false or null.
     * Under NON_NULL a null flag is omitted from the JSON.
     */
    @ApiModelProperty(value = "弹性域模式标识")
    private Boolean flexFieldEnabledFlag;

    @ApiModelProperty("扩展表模式标识")
    private Boolean extendTableEnabledFlag;

    @ApiModelProperty("主键字段")
    private String primaryKey;

    @ApiModelProperty("是否多语言表")
    private Boolean supportMultiLang;

    @Encrypt
    @ApiModelProperty("组合业务对象的主业务对象ID")
    private Long masterBusinessObjectId;

    @ApiModelProperty("组合业务对象的主业务对象编码")
    private String masterBusinessObjectCode;

    @ApiModelProperty("组合业务对象的主业务对象名称")
    private String masterBusinessObjectName;

    @ApiModelProperty("单业务对象对应的组合业务对象编码")
    private String businessObjectCombineCode;

    @ApiModelProperty("单业务对象对应的组合业务对象名称")
    private String businessObjectCombineName;

    /**
     * Each getter returns its field as stored, and a Long or Boolean wrapper can come back null.
     */
    public Long getBusinessObjectId() {
        return businessObjectId;
    }

    /**
     * Returns this so that calls chain. For example, new
     * BusinessObject().setBusinessObjectId(1L).setDomainId(2L) yields one object with both ids
     * set.
     */
    public BusinessObject setBusinessObjectId(Long businessObjectId) {
        this.businessObjectId = businessObjectId;
        return this;
    }

    public Long getDomainId() {
        return domainId;
    }

    public BusinessObject setDomainId(Long domainId) {
        this.domainId = domainId;
        return this;
    }

    public Long getDataObjectId() {
        return dataObjectId;
    }

    public BusinessObject setDataObjectId(Long dataObjectId) {
        this.dataObjectId = dataObjectId;
        return this;
    }

    public String getBusinessObjectCode() {
        return businessObjectCode;
    }

    public BusinessObject setBusinessObjectCode(String businessObjectCode) {
        this.businessObjectCode = businessObjectCode;
        return this;
    }

    public String getBusinessObjectName() {
        return businessObjectName;
    }

    public BusinessObject setBusinessObjectName(String businessObjectName) {
        this.businessObjectName = businessObjectName;
        return this;
    }

    public Long getPhysicalModelId() {
        return physicalModelId;
    }

    public BusinessObject setPhysicalModelId(Long physicalModelId) {
        this.physicalModelId = physicalModelId;
        return this;
    }

    public String getPhysicalModelName() {
        return physicalModelName;
    }

    public BusinessObject setPhysicalModelName(String physicalModelName) {
        this.physicalModelName = physicalModelName;
        return this;
    }

    public String getSourceType() {
        return sourceType;
    }

    public BusinessObject setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public BusinessObject setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
        return this;
    }

    public Boolean getAutoCreateFlag() {
        return autoCreateFlag;
    }

    public BusinessObject setAutoCreateFlag(Boolean autoCreateFlag) {
        this.autoCreateFlag = autoCreateFlag;
        return this;
    }

    public String getCustomPrimaryKeyCode() {
        return customPrimaryKeyCode;
    }

    public BusinessObject setCustomPrimaryKeyCode(String customPrimaryKeyCode) {
        this.customPrimaryKeyCode = customPrimaryKeyCode;
        return this;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public BusinessObject setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public BusinessObject setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public BusinessObject setTenantId(Long tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getTenantName() {
        return tenantName;
    }

    public BusinessObject setTenantName(String tenantName) {
        this.tenantName = tenantName;
        return this;
    }

    public String getNameOrCode() {
        return nameOrCode;
    }

    public BusinessObject setNameOrCode(String nameOrCode) {
        this.nameOrCode = nameOrCode;
        return this;
    }

    public String getCreateName() {
        return createName;
    }

    /**
     * Returns void, unlike most setters in this class, so it ends a chain and cannot be placed in
     * the middle of one. The same applies to setUpdateName.
     */
    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getUpdateName() {
        return updateName;
    }

    public void setUpdateName(String updateName) {
        this.updateName = updateName;
    }

    public String getLogicModelCode() {
        return logicModelCode;
    }

    public BusinessObject setLogicModelCode(String logicModelCode) {
        this.logicModelCode = logicModelCode;
        return this;
    }

    public String getPrimaryKeyLogicFieldName() {
        return primaryKeyLogicFieldName;
    }

    public BusinessObject setPrimaryKeyLogicFieldName(String primaryKeyLogicFieldName) {
        this.primaryKeyLogicFieldName = primaryKeyLogicFieldName;
        return this;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public BusinessObject setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
        return this;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public BusinessObject setSchemaName(String schemaName) {
        this.schemaName = schemaName;
        return this;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public BusinessObject setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
        return this;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public BusinessObject setDomainCode(String domainCode) {
        this.domainCode = domainCode;
        return this;
    }

    public String getDomainName() {
        return domainName;
    }

    public BusinessObject setDomainName(String domainName) {
        this.domainName = domainName;
        return this;
    }

    public String getDataObjectCode() {
        return dataObjectCode;
    }

    public BusinessObject setDataObjectCode(String dataObjectCode) {
        this.dataObjectCode = dataObjectCode;
        return this;
    }

    public Long getLogicModelId() {
        return logicModelId;
    }

    /**
     * logicModelId has no FIELD_ constant, although some fields declared before and after it do.
     */
    public BusinessObject setLogicModelId(Long logicModelId) {
        this.logicModelId = logicModelId;
        return this;
    }

    public String getPhysicalModelCode() {
        return physicalModelCode;
    }

    public BusinessObject setPhysicalModelCode(String physicalModelCode) {
        this.physicalModelCode = physicalModelCode;
        return this;
    }

    public Long getExtendsTableId() {
        return extendsTableId;
    }

    /**
     * Fluent like the other id setters, so the extends table id can be set in the same chain as
     * businessObjectId.
     */
    public BusinessObject setExtendsTableId(Long extendsTableId) {
        this.extendsTableId = extendsTableId;
        return this;
    }

    public String getBusinessObjectType() {
        return businessObjectType;
    }

    public BusinessObject setBusinessObjectType(String businessObjectType) {
        this.businessObjectType = businessObjectType;
        return this;
    }

    public Long getMasterBusinessObjectId() {
        return masterBusinessObjectId;
    }

    /**
     * This setter and the two master setters that follow return void, so the master object's id,
     * code and name have to be set as separate statements.
     */
    public void setMasterBusinessObjectId(Long masterBusinessObjectId) {
        this.masterBusinessObjectId = masterBusinessObjectId;
    }

    public String getMasterBusinessObjectCode() {
        return masterBusinessObjectCode;
    }

    public void setMasterBusinessObjectCode(String masterBusinessObjectCode) {
        this.masterBusinessObjectCode = masterBusinessObjectCode;
    }

    public String getMasterBusinessObjectName() {
        return masterBusinessObjectName;
    }

    public void setMasterBusinessObjectName(String masterBusinessObjectName) {
        this.masterBusinessObjectName = masterBusinessObjectName;
    }

    public Boolean getFlexFieldEnabledFlag() {
        return flexFieldEnabledFlag;
    }

    /**
     * Chainable setter for the flex-field mode flag. The extend-table mode setter below works the
     * same way.
     */
    public BusinessObject setFlexFieldEnabledFlag(Boolean flexFieldEnabledFlag) {
        this.flexFieldEnabledFlag = flexFieldEnabledFlag;
        return this;
    }

    public Boolean getExtendTableEnabledFlag() {
        return extendTableEnabledFlag;
    }

    public BusinessObject setExtendTableEnabledFlag(Boolean extendTableEnabledFlag) {
        this.extendTableEnabledFlag = extendTableEnabledFlag;
        return this;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Returns void. primaryKey is a separate field from customPrimaryKeyCode and
     * primaryKeyLogicFieldName, so setting it leaves those two unchanged.
     */
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Boolean getSupportMultiLang() {
        return supportMultiLang;
    }

    /**
     * Returns void. A null supportMultiLang is omitted from the JSON rather than sent as false.
     */
    public void setSupportMultiLang(Boolean supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    public String getBusinessObjectCombineCode() {
        return businessObjectCombineCode;
    }

    /**
     * Returns void, as does the name setter that follows. The combine code and name are
     * independent fields, so setting one leaves the other unchanged.
     */
    public void setBusinessObjectCombineCode(String businessObjectCombineCode) {
        this.businessObjectCombineCode = businessObjectCombineCode;
    }

    public String getBusinessObjectCombineName() {
        return businessObjectCombineName;
    }

    public void setBusinessObjectCombineName(String businessObjectCombineName) {
        this.businessObjectCombineName = businessObjectCombineName;
    }
}
