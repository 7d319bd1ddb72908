/*
 * Holds the settings for an HTTP call made by a node: the URL, the method and the request and
 * response charsets as strings, read and connection timeouts, a result-propagation flag, a set of
 * HttpProperty parameters and a set of HttpAssertion checks. With ignoreUnknown on, Jackson skips
 * JSON keys that have no matching property instead of failing. The static HTTP_PARAM_TEMP instance
 * is preset to POST and to UTF-8 for both directions. Every other field keeps its declared
 * default.
 */
package org.torraro.boot.interfaces.infra.feign.dto.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.springframework.http.HttpMethod;
import org.torraro.starter.interfaces.assertion.model.HttpAssertion;

/**
 * 节点参数 DTO
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpParam implements Serializable {
    /**
     * 模板
     */
    public static final HttpParam HTTP_PARAM_TEMP = new HttpParam();

    static {
        // HttpMethod.POST.name() yields the string "POST". The method is stored as a plain string,
        // so the setter accepts any text, not only valid HTTP methods.
        HTTP_PARAM_TEMP.setHttpMethod(HttpMethod.POST.name());
        // StandardCharsets.UTF_8.name() yields "UTF-8"; the template is shared and mutable, so
        // changing it affects every user.
        HTTP_PARAM_TEMP.setHttpRequestCharset(StandardCharsets.UTF_8.name());
        HTTP_PARAM_TEMP.setHttpResponseCharset(StandardCharsets.UTF_8.name());
    }
    // ================================================= Property =================================================

    private String url;
    /**
     * On a new instance the method and both charsets are null; only the template has them filled
     * in.
     */
    private String httpMethod;
    private String httpRequestCharset;
    private String httpResponseCharset;
    /**
     * Both timeouts default to 30000 and are plain ints, so the setters pass zero or negative
     * values through unchanged.
     */
    private int readTimeout = 30000;
    private int connectionTimeout = 30000;
    private boolean enableResultPropagation = true;
    /**
     * Duplicates are dropped according to HttpProperty.equals, which compares all four of its
     * fields. Two parameters with the same key but different values both stay, while two fully
     * identical ones collapse into one entry.
     */
    private Set<HttpProperty> httpParams = new HashSet<>();
    private Set<HttpAssertion> assertions = new HashSet<>();

    // ================================================ getter/setter =================================================

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpRequestCharset() {
        return httpRequestCharset;
    }

    public void setHttpRequestCharset(String httpRequestCharset) {
        this.httpRequestCharset = httpRequestCharset;
    }

    public String getHttpResponseCharset() {
        return httpResponseCharset;
    }

    public void setHttpResponseCharset(String httpResponseCharset) {
        this.httpResponseCharset = httpResponseCharset;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public boolean isEnableResultPropagation() {
        return enableResultPropagation;
    }

    public void setEnableResultPropagation(boolean enableResultPropagation) {
        this.enableResultPropagation = enableResultPropagation;
    }

    public Set<HttpProperty> getHttpParams() {
        return httpParams;
    }

    /**
     * This replaces the default empty set with whatever is passed in, null included.
     */
    public void setHttpParams(Set<HttpProperty> httpParams) {
        this.httpParams = httpParams;
    }

    public Set<HttpAssertion> getAssertions() {
        return assertions;
    }

    public void setAssertions(Set<HttpAssertion> assertions) {
        this.assertions = assertions;
    }

    @Override
    public String toString() {
        // The label printed here is NodeParamDTO, and the int timeouts are shown in quotes, for
        // example readTimeout='30000'.
        return "NodeParamDTO{" +
                "url='" + url + '\'' +
                ", httpMethod='" + httpMethod + '\'' +
                ", httpRequestCharset='" + httpRequestCharset + '\'' +
                ", httpResponseCharset='" + httpResponseCharset + '\'' +
                ", readTimeout='" + readTimeout + '\'' +
                ", connectionTimeout='" + connectionTimeout + '\'' +
                ", enableResultPropagation=" + enableResultPropagation +
                ", httpParams=" + httpParams +
                ", assertions=" + assertions +
                '}';
    }
}
