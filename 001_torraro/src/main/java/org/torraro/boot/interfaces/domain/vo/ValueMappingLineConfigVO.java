/*
 * Describes one value-mapping line: where to read a value from (root, field, expression, SQL, LOV
 * or datasource settings), how to transform it (cast type, child value and expression configs,
 * null and multi-value strategies) and an optional desensitize rule. No method here computes
 * anything. The child lists and the global data map are stored and returned by reference, so a
 * change made through a getter changes this object. PacketMappingExecutionVO.spreadTenant writes
 * its tenant ID into this line and into its children. The setters for castLineId, castHeaderId and
 * desensitizeTenantId return this so calls can chain.
 */
package org.torraro.boot.interfaces.domain.vo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.starter.keyencrypt.core.Encrypt;

/**
 * 接口转换-值转换行 VO
 */
public class ValueMappingLineConfigVO implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable across recompiles; changing it makes data
     * serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 接口值转换行ID
     */
    @Encrypt
    private Long castLineId;

    /**
     * 接口值转换头ID
     */
    @Encrypt
    private Long castHeaderId;

    /**
     * 路径
     */
    private String castRoot;

    /**
     * 取值字段
     */
    private String castField;

    /**
     * 表达式
     */
    private String castExpr;

    /**
     * sql
     */
    private String castSql;

    /**
     * 取值LOV
     */
    private String castLovCode;

    /**
     * 取值特征字段
     */
    private String castLovField;

    /**
     * lov语言
     */
    private String castLovLang;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * 接口转换编码
     */
    private String castCode;

    /**
     * 状态
     */
    private String statusCode;

    /**
     * 版本
     */
    private Float version;

    /**
     * 起始版本
     */
    private Float fromVersion;

    /**
     * 取值数据源身份
     */
    private String castDatasourcePurpose;
    /**
     * 数据源编码
     */
    private String castDatasourceCode;
    /**
     * 数据 schema
     */
    private String castDatasourceSchema;
    /**
     * 值转换类型
     */
    private PacketValueMappingTypeEnum castType;

    /**
     * 值
     */
    private List<ValueMappingLineValConfigVO> valConfigs;

    /**
     * 表达式
     */
    private List<ValueMappingLineExprConfigVO> exprConfigs;

    /**
     * 全局配置层级内容
     */
    private Map<String, Object> globalDataMap;

    /**
     * 接口值转换层级
     */
    private String castLevel;

    /**
     * 脱敏规则ID
     */
    @Encrypt
    private Long desensitizeRuleId;

    /**
     * 脱敏租户ID
     */
    private Long desensitizeTenantId;

    /**
     * 脱敏的编码
     */
    private String desensitizeRuleCode;

    /**
     * Unlike castType, the LOV type and the two strategies below are free strings; this class does
     * not enforce the value set named in each annotation.
     */
    @ApiModelProperty("json字段")
    private String castJson;

    @ApiModelProperty("LOV转换类型,HITF.CAST_LOV_TYPE")
    private String castLovType;

    @ApiModelProperty("空值策略,HITF.CAST_NULL_VALUE_STRATEGY")
    private String castNullValueStrategy;

    @ApiModelProperty("多值策略,HITF.CAST_MULTIVALUED_STRATEGY")
    private String castMultivaluedStrategy;

    @ApiModelProperty("lovMeaning字段")
    private String castLovMeaning;

    @ApiModelProperty("lovTag字段")
    private String castLovTag;

    public String getCastJson() {
        return castJson;
    }

    public void setCastJson(String castJson) {
        this.castJson = castJson;
    }

    public String getCastLovType() {
        return castLovType;
    }

    public void setCastLovType(String castLovType) {
        this.castLovType = castLovType;
    }

    /**
     * Null when unset, and this class applies no default strategy.
     */
    public String getCastNullValueStrategy() {
        return castNullValueStrategy;
    }

    public void setCastNullValueStrategy(String castNullValueStrategy) {
        this.castNullValueStrategy = castNullValueStrategy;
    }

    public String getCastMultivaluedStrategy() {
        return castMultivaluedStrategy;
    }

    public void setCastMultivaluedStrategy(String castMultivaluedStrategy) {
        this.castMultivaluedStrategy = castMultivaluedStrategy;
    }

    public String getCastLovMeaning() {
        return castLovMeaning;
    }

    public void setCastLovMeaning(String castLovMeaning) {
        this.castLovMeaning = castLovMeaning;
    }

    public String getCastLovTag() {
        return castLovTag;
    }

    public void setCastLovTag(String castLovTag) {
        this.castLovTag = castLovTag;
    }

    public Long getCastLineId() {
        return castLineId;
    }

    /**
     * Returns this so the ID setters can chain, for example
     * line.setCastLineId(a).setCastHeaderId(b).
     */
    public ValueMappingLineConfigVO setCastLineId(Long castLineId) {
        this.castLineId = castLineId;
        return this;
    }

    public Long getCastHeaderId() {
        return castHeaderId;
    }

    public ValueMappingLineConfigVO setCastHeaderId(Long castHeaderId) {
        this.castHeaderId = castHeaderId;
        return this;
    }

    public String getCastRoot() {
        return castRoot;
    }

    public void setCastRoot(String castRoot) {
        this.castRoot = castRoot;
    }

    public String getCastField() {
        return castField;
    }

    public void setCastField(String castField) {
        this.castField = castField;
    }

    public String getCastExpr() {
        return castExpr;
    }

    public void setCastExpr(String castExpr) {
        this.castExpr = castExpr;
    }

    public String getCastSql() {
        return castSql;
    }

    /**
     * Stored and returned as text only; nothing in this class runs or checks it.
     */
    public void setCastSql(String castSql) {
        this.castSql = castSql;
    }

    public String getCastLovCode() {
        return castLovCode;
    }

    public void setCastLovCode(String castLovCode) {
        this.castLovCode = castLovCode;
    }

    public String getCastLovField() {
        return castLovField;
    }

    public void setCastLovField(String castLovField) {
        this.castLovField = castLovField;
    }

    public String getCastLovLang() {
        return castLovLang;
    }

    public void setCastLovLang(String castLovLang) {
        this.castLovLang = castLovLang;
    }

    public Long getTenantId() {
        return tenantId;
    }

    /**
     * Overwritten by PacketMappingExecutionVO.spreadTenant whenever it spreads a non-null tenant,
     * so a value set here before that call is lost.
     */
    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getCastCode() {
        return castCode;
    }

    public void setCastCode(String castCode) {
        this.castCode = castCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * version and fromVersion are boxed Floats and may be null, so callers must check them before
     * unboxing or comparing.
     */
    public Float getVersion() {
        return version;
    }

    public void setVersion(Float version) {
        this.version = version;
    }

    public Float getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Float fromVersion) {
        this.fromVersion = fromVersion;
    }

    /**
     * The datasource purpose, code and schema are three separate strings, and this class does not
     * require them to be set together.
     */
    public String getCastDatasourcePurpose() {
        return castDatasourcePurpose;
    }

    public void setCastDatasourcePurpose(String castDatasourcePurpose) {
        this.castDatasourcePurpose = castDatasourcePurpose;
    }

    public String getCastDatasourceCode() {
        return castDatasourceCode;
    }

    public void setCastDatasourceCode(String castDatasourceCode) {
        this.castDatasourceCode = castDatasourceCode;
    }

    public String getCastDatasourceSchema() {
        return castDatasourceSchema;
    }

    public void setCastDatasourceSchema(String castDatasourceSchema) {
        this.castDatasourceSchema = castDatasourceSchema;
    }

    /**
     * May be null when unset; a switch on a null enum throws NullPointerException, so callers must
     * check it first.
     */
    public PacketValueMappingTypeEnum getCastType() {
        return castType;
    }

    public void setCastType(PacketValueMappingTypeEnum castType) {
        this.castType = castType;
    }

    /**
     * Returns the stored list itself, which may be null. spreadTenant handles the null case and
     * sets tenantId on each element.
     */
    public List<ValueMappingLineValConfigVO> getValConfigs() {
        return valConfigs;
    }

    public void setValConfigs(List<ValueMappingLineValConfigVO> valConfigs) {
        this.valConfigs = valConfigs;
    }

    /**
     * Like getValConfigs, returns the live list or null, and spreadTenant sets tenantId on each
     * element.
     */
    public List<ValueMappingLineExprConfigVO> getExprConfigs() {
        return exprConfigs;
    }

    public void setExprConfigs(List<ValueMappingLineExprConfigVO> exprConfigs) {
        this.exprConfigs = exprConfigs;
    }

    public Map<String, Object> getGlobalDataMap() {
        return globalDataMap;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through this line.
     */
    public void setGlobalDataMap(Map<String, Object> globalDataMap) {
        this.globalDataMap = globalDataMap;
    }

    public String getCastLevel() {
        return castLevel;
    }

    public void setCastLevel(String castLevel) {
        this.castLevel = castLevel;
    }

    /**
     * desensitizeRuleId and desensitizeRuleCode are stored separately, and nothing here keeps them
     * pointing at the same rule.
     */
    public Long getDesensitizeRuleId() {
        return desensitizeRuleId;
    }

    public void setDesensitizeRuleId(Long desensitizeRuleId) {
        this.desensitizeRuleId = desensitizeRuleId;
    }

    public Long getDesensitizeTenantId() {
        return desensitizeTenantId;
    }

    /**
     * Chainable setter. The desensitize tenant is kept apart from tenantId, and spreadTenant does
     * not change it.
     */
    public ValueMappingLineConfigVO setDesensitizeTenantId(Long desensitizeTenantId) {
        this.desensitizeTenantId = desensitizeTenantId;
        return this;
    }

    public String getDesensitizeRuleCode() {
        return desensitizeRuleCode;
    }

    public void setDesensitizeRuleCode(String desensitizeRuleCode) {
        this.desensitizeRuleCode = desensitizeRuleCode;
    }

    /**
     * The reflective JSON-style output includes both child lists and the global data map, so it
     * can be long for lines with many child configs.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }
}
