/*
 * Holds one expression entry of a CastRule: a source type and a source value for an expression
 * field. It also carries status and version data and an order sequence. All fields are boxed or
 * strings, start null and are stored exactly as given.
 */
package org.torraro.boot.interfaces.infra.feign.dto.cast;

import java.io.Serializable;

/**
 * 转换规则DTO
 *
 */
public class ExprRule implements Serializable {
    private String exprFieldSourceType;
    private String exprFieldSourceValue;
    private String statusCode;
    private Float version;
    private Float fromVersion;
    /**
     * A boxed Long, so it may be null; this class neither sorts by it nor checks whether it is
     * unique.
     */
    private Long orderSeq;

    public String getExprFieldSourceType() {
        return exprFieldSourceType;
    }

    public void setExprFieldSourceType(String exprFieldSourceType) {
        this.exprFieldSourceType = exprFieldSourceType;
    }

    public String getExprFieldSourceValue() {
        return exprFieldSourceValue;
    }

    public void setExprFieldSourceValue(String exprFieldSourceValue) {
        this.exprFieldSourceValue = exprFieldSourceValue;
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

    /**
     * Any ordering by this value has to be applied by the caller, because the list in CastRule is
     * kept as supplied.
     */
    public Long getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(Long orderSeq) {
        this.orderSeq = orderSeq;
    }

    @Override
    public String toString() {
        // Unlike CastRule and DataMappingTarget, this output includes every field of the class.
        return "ExprRule{" +
                "exprFieldSourceType='" + exprFieldSourceType + '\'' +
                ", exprFieldSourceValue='" + exprFieldSourceValue + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", version=" + version +
                ", fromVersion=" + fromVersion +
                ", orderSeq=" + orderSeq +
                '}';
    }
}
