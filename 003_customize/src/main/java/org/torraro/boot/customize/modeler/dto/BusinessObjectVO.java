/*
 * Extends BusinessObject with a list of field view objects, labelled as the business object's
 * field tree list, for returning an object together with its fields in one value.
 */
package org.torraro.boot.customize.modeler.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class BusinessObjectVO extends BusinessObject {

    /**
     * Null until set; the setter stores the caller's list without copying it.
     */
    @ApiModelProperty(value = "业务对象字段树列表")
    private List<BusinessObjectFieldVO> businessObjectFieldVOList;

    public List<BusinessObjectFieldVO> getBusinessObjectFieldVOList() {
        return businessObjectFieldVOList;
    }

    public void setBusinessObjectFieldVOList(List<BusinessObjectFieldVO> businessObjectFieldVOList) {
        this.businessObjectFieldVOList = businessObjectFieldVOList;
    }

    @Override
    public String toString() {
        // Prints only the field list, not the inherited BusinessObject members.
        return "BusinessObjectVO{" +
                "businessObjectFieldVOList=" + businessObjectFieldVOList +
                '}';
    }
}
