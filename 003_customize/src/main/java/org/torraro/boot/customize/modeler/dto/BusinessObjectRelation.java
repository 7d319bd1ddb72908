/*
 * Describes one node of a combination business object's relation tree. A node records which
 * related object and field it joins, how, in what order and under which tenant, along with display
 * names, field settings and its own child nodes. Nodes nest through businessObjectRelationList,
 * and parentId records the same link by ID, but nothing here keeps the two in step. Two derived
 * getters compute the effective field code and a code-plus-field key from it. Jackson's NON_EMPTY
 * rule drops null fields, empty strings and empty lists from serialized output.
 */
package org.torraro.boot.customize.modeler.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.springframework.util.StringUtils;

/**
 * 组合业务对象关联业务对象
 */
@ApiModel("业务对象组合关联业务对象")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BusinessObjectRelation {

    /**
     * Each of these constants equals the Java name of its matching field, so code that refers to
     * properties by name can use them instead of literals; renaming a field without updating its
     * constant breaks that match.
     */
    public static final String FIELD_BO_REL_ID = "businessObjectRelationId";
    public static final String FIELD_BUSINESS_OBJECT_ID = "businessObjectId";
    public static final String FIELD_REL_BUSINESS_OBJECT_CODE = "relateBusinessObjectCode";
    public static final String FIELD_PARENT_BO_FIELD_CODE = "parentBusinessObjectFieldCode";
    public static final String FIELD_REL_TYPE = "relateType";
    public static final String FIELD_ORDER_SEQ = "orderSeq";
    public static final String FIELD_PARENT_ID = "parentId";
    public static final String FIELD_ALIAS_NAME = "aliasName";
    public static final String FIELD_DISPLAY_NAME = "displayName";
    public static final String FIELD_TENANT_ID = "tenantId";
    public static final String FIELD_REL_BO_FIELD_CODE = "relateBusinessObjectFieldCode";
    public static final String FIELD_ASSOCIATE_CODE = "businessObjectAssociateCode";
    public static final String HMDE_BO_REL_U1 = "hmde_bo_rel_u1";

    @ApiModelProperty(value = "组合业务对象关联ID，主键")
    private Long businessObjectRelationId;

    @ApiModelProperty(value = "组合业务对象ID，hmde_bo_combine.bo_combine_id", required = true)
    private Long businessObjectId;

    @ApiModelProperty(value = "关联业务对象编码，hmde_business_object.business_object_code", required = true)
    private String relateBusinessObjectCode;

    @ApiModelProperty(value = "关联、从主业务对象字段编码，hmde_bo_field.bo_field_code")
    private String parentBusinessObjectFieldCode;

    @ApiModelProperty(value = "关联类型，[主从，从主，关联]", required = true)
    private String relateType;

    /**
     * Only the value is held; children in businessObjectRelationList are not sorted by it here, so
     * any ordering must be applied by the code that reads the list.
     */
    @ApiModelProperty(value = "排序", required = true)
    private Long orderSeq;

    @ApiModelProperty(value = "父级组合业务对象关联ID")
    private Long parentId;

    @ApiModelProperty(value = "编码别名")
    private String aliasName;

    @ApiModelProperty(value = "显示别名")
    private String displayName;

    @ApiModelProperty(value = "租户ID，hpfm_tenant.tenant_id", required = true)
    private Long tenantId;

    @ApiModelProperty(value = "主从业务对象字段编码，hmde_bo_field.bo_field_code")
    private String relateBusinessObjectFieldCode;

    @ApiModelProperty(value = "业务对象高级关系编码")
    private String businessObjectAssociateCode;

    @ApiModelProperty(value = "关联业务对象的名称")
    private String relBusinessObjectName;

    @ApiModelProperty(value = "关联业务对象字段的名称")
    private String relBusinessObjectFieldName;

    @ApiModelProperty(value = "关联业务对象高级关系名称")
    private String relBusinessObjectAssociateName;

    @ApiModelProperty(value = "关联业务对象的ID")
    private Long relBusinessObjectId;

    @ApiModelProperty(value = "组合业务对象关系下的字段")
    private List<BusinessObjectRelationField> businessObjectRelationFieldList;

    /**
     * Children of this node are of the same type, so the tree can nest to any depth; the list
     * starts null, and NON_EMPTY omits it from JSON when it is null or empty.
     */
    @ApiModelProperty(value = "子关系列表")
    private List<BusinessObjectRelation> businessObjectRelationList;

    @ApiModelProperty(value = "关联业务对象字段的ID")
    private Long relBusinessObjectFieldId;

    @ApiModelProperty(value = "关联业务对象字段的组件类型")
    private String componentType;

    @ApiModelProperty(value = "关联业务对象字段的默认值")
    private String defaultValue;

    @ApiModelProperty(value = "关联业务对象字段的必输标识")
    private Boolean requiredFlag;

    @ApiModelProperty(value = "关联模式")
    private String linkRelationType;

    @ApiModelProperty(value = "已发布标志")
    private Boolean publishedFlag;

    @ApiModelProperty(value = "业务对象组合编码")
    private String businessObjectCode;



    /**
     * Returns relateBusinessObjectFieldCode when it has text, otherwise
     * parentBusinessObjectFieldCode. hasText treats null, empty and whitespace-only strings alike,
     * so relate "  " with parent "ORDER_ID" yields "ORDER_ID". If neither has text, the parent
     * value, possibly null, is returned. As a public getter it is also serialized by Jackson as
     * businessObjectFieldCode, though no matching setter exists.
     */
    public String getBusinessObjectFieldCode() {
        return !StringUtils.hasText(relateBusinessObjectFieldCode) ? parentBusinessObjectFieldCode : relateBusinessObjectFieldCode;
    }

    /**
     * Joins relateBusinessObjectCode and the effective field code with a hyphen, so "ORDER" and
     * "CUSTOMER_ID" give "ORDER-CUSTOMER_ID". String concatenation writes a null part as the text
     * "null", so with both parts missing the result is "null-null".
     */
    public String getBusinessObjectCodeAndFieldCode() {
        return relateBusinessObjectCode + "-" + getBusinessObjectFieldCode();
    }

    public Long getBusinessObjectRelationId() {
        return businessObjectRelationId;
    }

    /**
     * Fluent setters like this one return the same instance so calls can be chained; other setters
     * in the class return void, so a chain has to end before calling one of those.
     */
    public BusinessObjectRelation setBusinessObjectRelationId(Long businessObjectRelationId) {
        this.businessObjectRelationId = businessObjectRelationId;
        return this;
    }

    public Long getBusinessObjectId() {
        return businessObjectId;
    }

    public BusinessObjectRelation setBusinessObjectId(Long businessObjectId) {
        this.businessObjectId = businessObjectId;
        return this;
    }

    public String getRelateBusinessObjectCode() {
        return relateBusinessObjectCode;
    }

    public BusinessObjectRelation setRelateBusinessObjectCode(String relateBusinessObjectCode) {
        this.relateBusinessObjectCode = relateBusinessObjectCode;
        return this;
    }

    public String getParentBusinessObjectFieldCode() {
        return parentBusinessObjectFieldCode;
    }

    public BusinessObjectRelation setParentBusinessObjectFieldCode(String parentBusinessObjectFieldCode) {
        this.parentBusinessObjectFieldCode = parentBusinessObjectFieldCode;
        return this;
    }

    public String getRelateType() {
        return relateType;
    }

    public BusinessObjectRelation setRelateType(String relateType) {
        this.relateType = relateType;
        return this;
    }

    public Long getOrderSeq() {
        return orderSeq;
    }

    public BusinessObjectRelation setOrderSeq(Long orderSeq) {
        this.orderSeq = orderSeq;
        return this;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Only stores the ID; it neither adds this node to the parent's businessObjectRelationList nor
     * checks that such a parent exists.
     */
    public BusinessObjectRelation setParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public BusinessObjectRelation setTenantId(Long tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getRelateBusinessObjectFieldCode() {
        return relateBusinessObjectFieldCode;
    }

    public BusinessObjectRelation setRelateBusinessObjectFieldCode(String relateBusinessObjectFieldCode) {
        this.relateBusinessObjectFieldCode = relateBusinessObjectFieldCode;
        return this;
    }

    public List<BusinessObjectRelationField> getBusinessObjectRelationFieldList() {
        return businessObjectRelationFieldList;
    }

    /**
     * Returns void, unlike the fluent setters above, and keeps the caller's list by reference
     * instead of copying it.
     */
    public void setBusinessObjectRelationFieldList(List<BusinessObjectRelationField> businessObjectRelationFieldList) {
        this.businessObjectRelationFieldList = businessObjectRelationFieldList;
    }

    public List<BusinessObjectRelation> getBusinessObjectRelationList() {
        return businessObjectRelationList;
    }

    public void setBusinessObjectRelationList(List<BusinessObjectRelation> businessObjectRelationList) {
        this.businessObjectRelationList = businessObjectRelationList;
    }

    public String getRelBusinessObjectName() {
        return relBusinessObjectName;
    }

    public BusinessObjectRelation setRelBusinessObjectName(String relBusinessObjectName) {
        this.relBusinessObjectName = relBusinessObjectName;
        return this;
    }

    public Long getRelBusinessObjectId() {
        return relBusinessObjectId;
    }

    public BusinessObjectRelation setRelBusinessObjectId(Long relBusinessObjectId) {
        this.relBusinessObjectId = relBusinessObjectId;
        return this;
    }

    public String getRelBusinessObjectFieldName() {
        return relBusinessObjectFieldName;
    }

    public BusinessObjectRelation setRelBusinessObjectFieldName(String relBusinessObjectFieldName) {
        this.relBusinessObjectFieldName = relBusinessObjectFieldName;
        return this;
    }

    public Long getRelBusinessObjectFieldId() {
        return relBusinessObjectFieldId;
    }

    /**
     * From here to the end of the class every setter returns void, so chained construction cannot
     * include these fields.
     */
    public void setRelBusinessObjectFieldId(Long relBusinessObjectFieldId) {
        this.relBusinessObjectFieldId = relBusinessObjectFieldId;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * This is a Boolean wrapper, so null marks the flag as unset, and NON_EMPTY leaves it out of
     * JSON; unboxing it without a null check throws NullPointerException.
     */
    public Boolean getRequiredFlag() {
        return requiredFlag;
    }

    public void setRequiredFlag(Boolean requiredFlag) {
        this.requiredFlag = requiredFlag;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLinkRelationType() {
        return linkRelationType;
    }

    public void setLinkRelationType(String linkRelationType) {
        this.linkRelationType = linkRelationType;
    }

    public Boolean getPublishedFlag() {
        return publishedFlag;
    }

    public void setPublishedFlag(Boolean publishedFlag) {
        this.publishedFlag = publishedFlag;
    }

    public String getBusinessObjectAssociateCode() {
        return businessObjectAssociateCode;
    }

    public void setBusinessObjectAssociateCode(String businessObjectAssociateCode) {
        this.businessObjectAssociateCode = businessObjectAssociateCode;
    }

    /**
     * Returns businessObjectCode, which is separate from relateBusinessObjectCode;
     * getBusinessObjectCodeAndFieldCode builds its key from the related code, not from this one.
     */
    public String getBusinessObjectCode() {
        return businessObjectCode;
    }

    public void setBusinessObjectCode(String businessObjectCode) {
        this.businessObjectCode = businessObjectCode;
    }

    public String getRelBusinessObjectAssociateName() {
        return relBusinessObjectAssociateName;
    }

    /**
     * Stores the name as given; like the other display names in this class it is not derived from
     * or checked against businessObjectAssociateCode.
     */
    public void setRelBusinessObjectAssociateName(String relBusinessObjectAssociateName) {
        this.relBusinessObjectAssociateName = relBusinessObjectAssociateName;
    }

}
