/*
 * Holds one HTTP parameter of a node: a key, a parameter type, a value, and a flag marking whether
 * the value is treated as an expression. Equality and the hash code both cover all four fields,
 * using the commons-lang builders. Because of that, instances act as values inside HttpParam's
 * HashSet. Jackson ignores unknown JSON keys for this type.
 */
package org.torraro.boot.interfaces.infra.feign.dto.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 接口节点的HTTP类型的参数配置
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpProperty implements Serializable {

    private String key;
    private String httpParameterType;
    private String value;
    /**
     * The flag is a boxed Boolean, but both constructors set it to false and the setter takes a
     * primitive, so these members never leave it null.
     */
    private Boolean exprEnabled;

    public HttpProperty() {
        this.exprEnabled = false;
    }

    public HttpProperty(String key, String httpParameterType, String value) {
        this.key = key;
        this.httpParameterType = httpParameterType;
        this.value = value;
        this.exprEnabled = false;
    }

    // ============================================== getter/setter ==============================================

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHttpParameterType() {
        return httpParameterType;
    }

    public void setHttpParameterType(String httpParameterType) {
        this.httpParameterType = httpParameterType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The getter unboxes the stored Boolean to a primitive.
     */
    public boolean isExprEnabled() {
        return exprEnabled;
    }

    public void setExprEnabled(boolean exprEnabled) {
        this.exprEnabled = exprEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes are compared with getClass(), so an instance of a subclass is never equal to a
        // plain HttpProperty.
        if (o == null || getClass() != o.getClass()) return false;

        HttpProperty that = (HttpProperty) o;

        // EqualsBuilder compares each pair in a null-safe way, so two null keys or two null values
        // count as equal.
        return new EqualsBuilder()
                .append(key, that.key)
                .append(httpParameterType, that.httpParameterType)
                .append(value, that.value)
                .append(exprEnabled, that.exprEnabled)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash covers exactly the fields compared in equals, so equal objects hash alike.
        // Changing any of those fields after the object is added to a HashSet moves its hash, and
        // the set can then no longer find it.
        return new HashCodeBuilder(17, 37)
                .append(key)
                .append(httpParameterType)
                .append(value)
                .append(exprEnabled)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "HttpPropertyDTO{" +
                "key='" + key + '\'' +
                ", httpParameterType='" + httpParameterType + '\'' +
                ", value='" + value + '\'' +
                ", exprEnabled=" + exprEnabled +
                '}';
    }
}
