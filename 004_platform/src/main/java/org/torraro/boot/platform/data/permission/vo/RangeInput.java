package org.torraro.boot.platform.data.permission.vo;

import org.torraro.boot.docauth.domain.vo.DimensionToken;

/**
 * 单据维度范围配置: the user's token of a dimension and how the document type matches it
 */
public class RangeInput {

    private DimensionToken token;
    /**
     * a DocDimRuleType name
     */
    private String ruleType;
    private Long tokenTenantId;
    /**
     * the document's column (or, for SUB_SELECT, SQL expression) matched against the granted values
     */
    private String sourceMatchField;
    /**
     * 1: documents without a value in the field are public
     */
    private Integer publicWithoutDimFlag;
    private Long docTypeId;

    public DimensionToken getToken() {
        return token;
    }

    public void setToken(DimensionToken token) {
        this.token = token;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public Long getTokenTenantId() {
        return tokenTenantId;
    }

    public void setTokenTenantId(Long tokenTenantId) {
        this.tokenTenantId = tokenTenantId;
    }

    public String getSourceMatchField() {
        return sourceMatchField;
    }

    public void setSourceMatchField(String sourceMatchField) {
        this.sourceMatchField = sourceMatchField;
    }

    public Integer getPublicWithoutDimFlag() {
        return publicWithoutDimFlag;
    }

    public void setPublicWithoutDimFlag(Integer publicWithoutDimFlag) {
        this.publicWithoutDimFlag = publicWithoutDimFlag;
    }

    public Long getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId(Long docTypeId) {
        this.docTypeId = docTypeId;
    }
}
