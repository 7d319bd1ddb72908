/*
 * Describes one conversion rule as a serializable bean: a CastType plus the strings each kind of
 * cast may read (field, root, expression, SQL, and the lov code, field and language), status and
 * version data, a tenant id, and two nested lists. The lists hold ExprRule entries and
 * DataMappingTarget entries, and each target can carry its own DataMappingSource list. That builds
 * a tree of rule, then targets, then sources. Nothing here validates or defaults a value, so every
 * field starts null and stays null until its setter runs.
 */
package org.torraro.boot.interfaces.infra.feign.dto.cast;

import java.io.Serializable;
import java.util.List;

import org.torraro.boot.interfaces.infra.enums.CastType;

/**
 * 转换规则DTO
 *
 */
public class CastRule implements Serializable {

    private CastType castType;
    private String castField;
    private String castRoot;
    private String castExpr;
    private String castSql;
    private String castLovCode;
    private String castLovField;
    private String castLovLang;
    private String statusCode;
    /**
     * Version numbers are boxed Floats and may be null.
     */
    private Float version;
    private Float fromVersion;
    private Long tenantId;
    /**
     * The list is kept in the order the caller supplies; ExprRule carries an orderSeq, but nothing
     * in this class sorts by it.
     */
    private List<ExprRule> exprRules;
    /**
     * The fully qualified name points at the DataMappingTarget class in this same package.
     */
    private List<org.torraro.boot.interfaces.infra.feign.dto.cast.DataMappingTarget> mappingTargets;

    // ================================================ getter/setter =================================================

    public CastType getCastType() {
        return castType;
    }

    public void setCastType(CastType castType) {
        this.castType = castType;
    }

    public String getCastField() {
        return castField;
    }

    public void setCastField(String castField) {
        this.castField = castField;
    }

    public String getCastRoot() {
        return castRoot;
    }

    public void setCastRoot(String castRoot) {
        this.castRoot = castRoot;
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

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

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

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * The stored list is returned as-is, so adding to or removing from it changes this rule
     * directly.
     */
    public List<ExprRule> getExprRules() {
        return exprRules;
    }

    public void setExprRules(List<ExprRule> exprRules) {
        this.exprRules = exprRules;
    }

    /**
     * The stored list is returned as-is, so changes to it, or to the targets inside it, are seen
     * by every holder of this rule.
     */
    public List<org.torraro.boot.interfaces.infra.feign.dto.cast.DataMappingTarget> getMappingTargets() {
        return mappingTargets;
    }

    public void setMappingTargets(List<org.torraro.boot.interfaces.infra.feign.dto.cast.DataMappingTarget> mappingTargets) {
        this.mappingTargets = mappingTargets;
    }

    @Override
    public String toString() {
        // The output leaves out exprRules and mappingTargets, so logged rules don't show their
        // nested entries. Null string fields print in quotes, for example castField='null', while
        // null numbers print bare, for example version=null.
        return "CastRule{" +
                "castType=" + castType +
                ", castField='" + castField + '\'' +
                ", castRoot='" + castRoot + '\'' +
                ", castExpr='" + castExpr + '\'' +
                ", castSql='" + castSql + '\'' +
                ", castLovCode='" + castLovCode + '\'' +
                ", castLovField='" + castLovField + '\'' +
                ", castLovLang='" + castLovLang + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", version=" + version +
                ", fromVersion=" + fromVersion +
                ", tenantId=" + tenantId +
                '}';
    }
}
