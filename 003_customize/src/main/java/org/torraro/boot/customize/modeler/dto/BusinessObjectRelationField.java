/*
 * Data holder for one field inside a combined business object relation. It carries the field's own
 * link keys (relation, object code, field code, alias, tenant) and, after the "数据源相关数据" marker,
 * attributes copied from the referenced field, such as component type, length, default, LOV code,
 * formula and decimal places. Setters for the link members and for formula and digitalAccuracy
 * return this, so calls can be chained. The other setters return void, so a chain must end at
 * them. The class does no validation, and required=true only marks a property as required in the
 * Swagger docs.
 */
package org.torraro.boot.customize.modeler.dto;

import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.annotations.ApiModelProperty;

/**
 * Getters return the stored values directly, and every field starts as null until a setter or a
 * deserializer fills it.
 */
public class BusinessObjectRelationField {

    /**
     * Own primary key of this relation-field row; it stays null until the row has been stored.
     */
    @ApiModelProperty(value = "组合业务对象字段ID，主键")
    private Long businessObjectRelationFieldId;
    /**
     * Ties this field to its parent relation row, the combine-relation table named in the
     * annotation.
     */
    @ApiModelProperty(value = "组合业务对象关联ID，hmde_bo_combine_rel.bo_combine_rel_id", required = true)
    private Long businessObjectRelationId;
    /**
     * The object and field are referenced by string codes, not by numeric keys; the numeric field
     * key sits separately in businessObjectFieldId.
     */
    @ApiModelProperty(value = "业务对象ID，hmde_business_object.business_object_code", required = true)
    private String businessObjectCode;
    @ApiModelProperty(value = "业务对象字段ID，hmde_bo_field.bo_field_code", required = true)
    private String businessObjectFieldCode;
    @ApiModelProperty(value = "字段别名")
    private String aliasName;
    @ApiModelProperty(value = "显示名称")
    private String displayName;
    /**
     * Tenant scope for the row; no setter or getter checks that it agrees with the tenant of the
     * referenced object.
     */
    @ApiModelProperty(value = "租户ID，hpfm_tenant.tenant_id", required = true)
    private Long tenantId;
    /**
     * Boxed Boolean, so the flag has three states: true, false and null when unset; unboxing a
     * null value with if (getEnabledFlag()) throws NullPointerException.
     */
    @ApiModelProperty(value = "是否启用标志")
    private Boolean enabledFlag;
    //数据源相关数据
    @ApiModelProperty(value = "关联业务对象字段名称")
    private String businessObjectFieldName;
    /**
     * Filled from the referenced field's definition rather than entered for the relation itself,
     * like the members that follow.
     */
    @ApiModelProperty(value = "关联业务对象字段组件类型")
    private String componentType;

    @ApiModelProperty(value = "关联业务对象字段ID")
    private Long businessObjectFieldId;
    @ApiModelProperty(value = "关联业务对象的名称")
    private String businessObjectName;
    /**
     * Documented as required in the API docs, yet nothing here rejects a null value.
     */
    @ApiModelProperty(value = "可导出标志", required = true)
    private Boolean exportableFlag;
    @ApiModelProperty(value = "关联业务对象字段的默认值")
    private String defaultValue;
    @ApiModelProperty(value = "关联业务对象字段的必输标识")
    private Boolean requiredFlag;
    @ApiModelProperty(value = "是否多语言字段")
    private Boolean fieldMultiLang;
    @ApiModelProperty(value = "关联业务对象字段的描述")
    private String remark;
    @ApiModelProperty(value = "关联业务对象字段的最大长度")
    private Integer maxLength;
    /**
     * Jackson tree of component properties; the getter hands out the same node it stores, so
     * changes made through the returned node are seen by this object too.
     */
    @ApiModelProperty(value = "关联业务对象字段的组件属性")
    private JsonNode attributeJson;
    @ApiModelProperty(value = "关联业务对象字段的值集编码")
    private String lovCode;
    /**
     * Formula text is stored as given; nothing here parses or checks it.
     */
    @ApiModelProperty(value = "计算公式")
    private String formula;
    /**
     * Decimal places for numeric display; null means none was set, and the value is not
     * range-checked.
     */
    @ApiModelProperty(value = "小数位数")
    private Integer digitalAccuracy;
    @ApiModelProperty(value = "已发布标志")
    private Boolean publishedFlag;

    public Long getBusinessObjectRelationFieldId() {
        return businessObjectRelationFieldId;
    }

    /**
     * Fluent setter: returns this, so setBusinessObjectRelationFieldId(1L).setTenantId(0L) sets
     * both fields on the same instance.
     */
    public BusinessObjectRelationField setBusinessObjectRelationFieldId(Long businessObjectRelationFieldId) {
        this.businessObjectRelationFieldId = businessObjectRelationFieldId;
        return this;
    }

    public Long getBusinessObjectRelationId() {
        return businessObjectRelationId;
    }

    public BusinessObjectRelationField setBusinessObjectRelationId(Long businessObjectRelationId) {
        this.businessObjectRelationId = businessObjectRelationId;
        return this;
    }

    public String getBusinessObjectCode() {
        return businessObjectCode;
    }

    public BusinessObjectRelationField setBusinessObjectCode(String businessObjectCode) {
        this.businessObjectCode = businessObjectCode;
        return this;
    }

    public String getBusinessObjectFieldCode() {
        return businessObjectFieldCode;
    }

    public BusinessObjectRelationField setBusinessObjectFieldCode(String businessObjectFieldCode) {
        this.businessObjectFieldCode = businessObjectFieldCode;
        return this;
    }

    public String getAliasName() {
        return aliasName;
    }

    public BusinessObjectRelationField setAliasName(String aliasName) {
        this.aliasName = aliasName;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public BusinessObjectRelationField setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }


    public Long getTenantId() {
        return tenantId;
    }

    public BusinessObjectRelationField setTenantId(Long tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getComponentType() {
        return componentType;
    }

    public BusinessObjectRelationField setComponentType(String componentType) {
        this.componentType = componentType;
        return this;
    }

    public String getBusinessObjectFieldName() {
        return businessObjectFieldName;
    }

    public BusinessObjectRelationField setBusinessObjectFieldName(String businessObjectFieldName) {
        this.businessObjectFieldName = businessObjectFieldName;
        return this;
    }


    public Long getBusinessObjectFieldId() {
        return businessObjectFieldId;
    }

    /**
     * Unlike the fluent setters above, this one returns void, so it cannot sit in the middle of a
     * chain.
     */
    public void setBusinessObjectFieldId(Long businessObjectFieldId) {
        this.businessObjectFieldId = businessObjectFieldId;
    }

    public String getBusinessObjectName() {
        return businessObjectName;
    }

    public void setBusinessObjectName(String businessObjectName) {
        this.businessObjectName = businessObjectName;
    }

    public Boolean getExportableFlag() {
        return exportableFlag;
    }

    public void setExportableFlag(Boolean exportableFlag) {
        this.exportableFlag = exportableFlag;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getRequiredFlag() {
        return requiredFlag;
    }

    public void setRequiredFlag(Boolean requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public Boolean getFieldMultiLang() {
        return fieldMultiLang;
    }

    public void setFieldMultiLang(Boolean fieldMultiLang) {
        this.fieldMultiLang = fieldMultiLang;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Returns the live JsonNode reference, not a copy.
     */
    public JsonNode getAttributeJson() {
        return attributeJson;
    }

    public void setAttributeJson(JsonNode attributeJson) {
        this.attributeJson = attributeJson;
    }

    public String getLovCode() {
        return lovCode;
    }

    public void setLovCode(String lovCode) {
        this.lovCode = lovCode;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * Fluent again, like setDigitalAccuracy below, although neighbouring flag setters return void.
     */
    public BusinessObjectRelationField setFormula(String formula) {
        this.formula = formula;
        return this;
    }

    public Integer getDigitalAccuracy() {
        return digitalAccuracy;
    }

    public BusinessObjectRelationField setDigitalAccuracy(Integer digitalAccuracy) {
        this.digitalAccuracy = digitalAccuracy;
        return this;
    }



    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public Boolean getPublishedFlag() {
        return publishedFlag;
    }

    public void setPublishedFlag(Boolean publishedFlag) {
        this.publishedFlag = publishedFlag;
    }
}
