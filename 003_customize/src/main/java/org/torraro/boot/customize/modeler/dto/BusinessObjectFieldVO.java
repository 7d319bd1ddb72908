/*
 * Plain holder for a business-object field as the modeler returns it: code, name, owning tenant
 * and multi-language flag.
 */
package org.torraro.boot.customize.modeler.dto;

/**
 * A field of a business object as the modeler describes it.
 */
public class BusinessObjectFieldVO {
    private String businessObjectFieldCode;
    private String businessObjectFieldName;
    private Long tenantId;
    /**
     * A Boolean here, whereas ModelFieldMetaData uses the Integer 1, so a mapping between the two
     * has to convert the flag.
     */
    private Boolean fieldMultiLang;

    public String getBusinessObjectFieldCode() {
        return businessObjectFieldCode;
    }

    public void setBusinessObjectFieldCode(String businessObjectFieldCode) {
        this.businessObjectFieldCode = businessObjectFieldCode;
    }

    public String getBusinessObjectFieldName() {
        return businessObjectFieldName;
    }

    public void setBusinessObjectFieldName(String businessObjectFieldName) {
        this.businessObjectFieldName = businessObjectFieldName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getFieldMultiLang() {
        return fieldMultiLang;
    }

    public void setFieldMultiLang(Boolean fieldMultiLang) {
        this.fieldMultiLang = fieldMultiLang;
    }
}
