/*
 * Carries everything needed for one outbound call (URL, method, headers, path variables, query and
 * body parameters, multipart files, payload, content type, authorization, SOAP data, certificate
 * streams and invocation settings). It also derives the request and response content types and the
 * charset from those values. Instances come only from Builder: newBuilder() starts empty, and
 * newBuilder(RequestData) seeds a builder from an existing request. build() first fills in a
 * default InvokeConfiguration and then hands the builder's values to the private constructor.
 * Fields marked JsonIgnore are left out when Jackson serializes the request.
 */
package org.torraro.integration.sdk.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.http.entity.ContentType;
import org.torraro.boot.interfaces.infra.enums.DatasourceExecType;
import org.torraro.boot.interfaces.sdk.base.IdentityLinkedHashMap;
import org.torraro.boot.interfaces.sdk.dto.CustomParamDTO;
import org.torraro.interfaces.oauth.domain.InvokeConfiguration;
import org.torraro.interfaces.oauth.domain.SoapData;
import org.torraro.interfaces.oauth.domain.entity.HttpAuthorization;
import org.springframework.http.HttpMethod;
import org.springframework.web.multipart.MultipartFile;

/**
 * HTTP请求数据传输实体
 */
public class RequestData<T> {

    private final String url;
    private final HttpMethod httpMethod;

    @JsonIgnore
    private final DatasourceExecType datasourceExecType;

    /**
     * These maps are the same instances the Builder filled, not copies, so further additions
     * through that Builder after build() also show up here.
     */
    private final Map<String, String> headers;
    private final Map<String, String> pathVariables;
    private final Map<String, String> requestParams;

    /**
     * Each field name maps to every file added under it, in the order added; getMultipartFiles
     * reduces this to the first file per name.
     */
    @JsonIgnore
    private final Map<String, LinkedList<MultipartFile>> multipartFileMap;

    private final Map<String, String> bodyParamMap;
    private final T payload;
    private final ContentType contentType;
    @JsonIgnore
    private final HttpAuthorization httpAuthorization;
    @JsonIgnore
    private final SoapData soapData;
    @JsonIgnore
    private final String serviceName;
    /**
     * From here on the fields are not final. HTTPS flag and auth type, client certificate stream
     * and password, response type, third-party request and invoke key can be changed after build()
     * through setters.
     */
    @JsonIgnore
    private InputStream certificateStream;

    @JsonIgnore
    private Boolean httpsFlag;

    @JsonIgnore
    private String httpsAuthType;

    @JsonIgnore
    private InputStream clientCertificateStream;

    @JsonIgnore
    private String clientCertificatePassword;

    @JsonIgnore
    private Map<String, String> httpConfigProperties;

    @JsonIgnore
    private Boolean transmissionFileFlag;

    @JsonIgnore
    private InvokeConfiguration invokeConfiguration;

    @JsonIgnore
    private List<CustomParamDTO> customParamList;

    @JsonIgnore
    private Boolean customParamsFlag;

    @JsonIgnore
    private Class<T> responseType;

    /**
     * Only set through setThirdPartyRequest; Builder has no such field, so neither the constructor
     * nor newBuilder(RequestData) fills it.
     */
    @JsonIgnore
    private RequestData<T> thirdPartyRequest;

    @JsonIgnore
    private String invokeKeyValue;


    /**
     * Reached only from Builder.build(), after initialize() has put a configuration on the
     * builder.
     */
    private RequestData(Builder<T> builder) {
        this.url = builder.url;
        this.httpMethod = builder.httpMethod;
        this.datasourceExecType = builder.datasourceExecType;
        this.headers = builder.headers;
        this.pathVariables = builder.pathVariables;
        this.requestParams = builder.requestParams;
        this.bodyParamMap = builder.bodyParamMap;
        this.multipartFileMap = builder.multipartFileMap;
        this.payload = builder.payload;
        this.contentType = builder.contentType;
        this.httpAuthorization = builder.httpAuthorization;
        this.soapData = builder.soapData;
        this.serviceName = builder.serviceName;
        this.certificateStream = builder.certificateStream;
        this.httpsFlag = builder.httpsFlag;
        this.httpsAuthType = builder.httpsAuthType;
        this.clientCertificateStream = builder.clientCertificateStream;
        this.clientCertificatePassword = builder.clientCertificatePassword;
        this.httpConfigProperties = builder.httpConfigProperties;
        this.invokeConfiguration = builder.invokeConfiguration;
        this.responseType = builder.responseType;
        this.transmissionFileFlag = builder.transmissionFileFlag;
        this.customParamList = builder.customParamList;
        this.customParamsFlag = builder.customParamsFlag;
        this.invokeKeyValue = builder.invokeKeyValue;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a builder so a variant of an existing request can be built. Header, path-variable,
     * request-parameter, body-parameter and multipart maps are copied entry by entry into the
     * builder's own maps, so new entries leave the source untouched. The multipart LinkedLists
     * themselves are shared, however, so addMultipartFile for an existing name appends into a list
     * the source still holds.
     */
    public static Builder newBuilder(RequestData requestData) {
        Builder builder = new Builder();
        builder.url = requestData.url;
        builder.httpMethod = requestData.httpMethod;
        builder.datasourceExecType = requestData.datasourceExecType;
        builder.addHeaders(requestData.headers);
        builder.addPathVariables(requestData.pathVariables);
        builder.addRequestParams(requestData.requestParams);
        builder.addMultipartFileMap(requestData.multipartFileMap);
        builder.addBodyParams(requestData.getBodyParamMap());
        builder.payload = requestData.payload;
        builder.contentType = requestData.contentType;
        builder.httpAuthorization = requestData.httpAuthorization;
        builder.soapData = requestData.soapData;
        builder.serviceName = requestData.serviceName;
        builder.certificateStream = requestData.certificateStream;
        builder.httpsFlag = requestData.httpsFlag;
        builder.httpsAuthType = requestData.httpsAuthType;
        builder.clientCertificateStream = requestData.clientCertificateStream;
        builder.clientCertificatePassword = requestData.clientCertificatePassword;
        // Assigned rather than copied, so httpConfigProperty calls on this builder write into the
        // source request's map as well.
        builder.httpConfigProperties = requestData.httpConfigProperties;
        builder.invokeConfiguration = requestData.invokeConfiguration;
        builder.responseType = requestData.responseType;
        builder.transmissionFileFlag = requestData.transmissionFileFlag;
        builder.customParamList = requestData.customParamList;
        builder.customParamsFlag = requestData.customParamsFlag;
        builder.invokeKeyValue = requestData.invokeKeyValue;
        return builder;
    }

    public HttpAuthorization getHttpAuthorization() {
        return httpAuthorization;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }
    public DatasourceExecType getDatasourceExecType() {
        return datasourceExecType;
    }
    public Map<String, String> getHeaders() {
        return headers;
    }
    public Map<String, String> getPathVariables() {
        return pathVariables;
    }
    public Map<String, String> getRequestParams() {
        return requestParams;
    }
    public Map<String, LinkedList<MultipartFile>> getMultipartFileMap() {
        return multipartFileMap;
    }
    /**
     * Keeps one file per field name, the first one added, and drops names whose list is empty. For
     * example {a:[f1,f2], b:[]} gives {a:f1}. A null or empty map yields a new empty HashMap,
     * never null.
     */
    @JsonIgnore
    public Map<String, MultipartFile> getMultipartFiles() {
        if (MapUtils.isEmpty(multipartFileMap)) {
            return new HashMap<>(0);
        }
        return multipartFileMap.entrySet()
                .stream()
                .filter(t -> CollectionUtils.isNotEmpty(t.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, v -> {
                    LinkedList<MultipartFile> multipartFiles = v.getValue();
                    return multipartFiles.getFirst();
                }));
    }
    public T getPayload() {
        return payload;
    }
    public ContentType getContentType() {
        return contentType;
    }
    public SoapData getSoapData() {
        return soapData;
    }
    public String getServiceName() {
        return serviceName;
    }

    public InputStream getCertificateStream() {
        return certificateStream;
    }

    public Boolean getHttpsFlag() {
        return httpsFlag;
    }

    public String getHttpsAuthType() {
        return httpsAuthType;
    }

    public void setHttpsAuthType(String httpsAuthType) {
        this.httpsAuthType = httpsAuthType;
    }

    public InputStream getClientCertificateStream() {
        return clientCertificateStream;
    }

    public void setClientCertificateStream(InputStream clientCertificateStream) {
        this.clientCertificateStream = clientCertificateStream;
    }

    public String getClientCertificatePassword() {
        return clientCertificatePassword;
    }

    public void setClientCertificatePassword(String clientCertificatePassword) {
        this.clientCertificatePassword = clientCertificatePassword;
    }

    public void setHttpsFlag(Boolean httpsFlag) {
        this.httpsFlag = httpsFlag;
    }

    public Map<String, String> getBodyParamMap() {
        return bodyParamMap;
    }

    public Map<String, String> getHttpConfigProperties() {
        return httpConfigProperties;
    }

    public InvokeConfiguration getInvokeConfiguration() {
        return invokeConfiguration;
    }

    public Boolean getTransmissionFileFlag() {
        return transmissionFileFlag;
    }

    public Class<T> getResponseType() {
        return responseType;
    }

    /**
     * Returns this so the call can be chained.
     */
    public RequestData<T> setResponseType(Class<T> responseType) {
        this.responseType = responseType;
        return this;
    }

    public RequestData<T> getThirdPartyRequest() {
        return thirdPartyRequest;
    }

    public Boolean getCustomParamsFlag() {
        return customParamsFlag;
    }

    public List<CustomParamDTO> getCustomParamList() {
        return customParamList;
    }

    public void setThirdPartyRequest(RequestData<T> thirdPartyRequest) {
        this.thirdPartyRequest = thirdPartyRequest;
    }

    public String getInvokeKeyValue() {
        return invokeKeyValue;
    }

    public void setInvokeKeyValue(String invokeKeyValue) {
        this.invokeKeyValue = invokeKeyValue;
    }

    /**
     * 获取请求ContentType，如果为空则使用InvokeConfiguration中的请求ContentType
     *
     * @return ContentType
     */
    @JsonIgnore
    public ContentType getRequestContentType() {
        ContentType contentType = this.getContentType();
        // Null when neither source has a content type, because null is passed as the default.
        // orElse evaluates the fallback even when contentType is already set.
        return Optional.ofNullable(contentType).orElse(getRequestContentTypeOrDefault(null));
    }

    /**
     * Looks only at the InvokeConfiguration and ignores this request's own contentType. Returns
     * defaultContentType when there is no configuration or it holds no request content type, since
     * map turns a null result into an empty Optional.
     */
    @JsonIgnore
    public ContentType getRequestContentTypeOrDefault(ContentType defaultContentType) {
        return Optional.ofNullable(this.getInvokeConfiguration())
                .map(InvokeConfiguration::getRequestContentType)
                .orElse(defaultContentType);
    }

    /**
     * 获取响应 ContentType
     *
     * @return ContentType
     */
    @JsonIgnore
    public ContentType getResponseContentType() {
        // Null when there is no configuration or it has no response content type; same result as
        // getResponseContentTypeOrDefault(null).
        return Optional.ofNullable(this.getInvokeConfiguration())
                .map(InvokeConfiguration::getResponseContentType)
                .orElse(null);
    }

    @JsonIgnore
    public ContentType getResponseContentTypeOrDefault(ContentType defaultContentType) {
        return Optional.ofNullable(this.getInvokeConfiguration())
                .map(InvokeConfiguration::getResponseContentType)
                .orElse(defaultContentType);
    }
    /**
     * 获取当前请求字符集，若无则默认为UTF-8
     *
     * @return {@link Charset}
     */
    @JsonIgnore
    public Charset getCharset() {
        // Resolves through getRequestContentType, so an explicit contentType takes precedence over
        // the configuration's.
        ContentType requestContentType = this.getRequestContentType();
        // UTF-8 is used both when no content type resolves and when the resolved one carries no
        // charset. For example, "text/plain; charset=ISO-8859-1" gives ISO-8859-1, while
        // ContentType.create("text/xml") or a null content type gives UTF-8.
        return Optional.ofNullable(requestContentType)
                .map(contentType -> Optional.ofNullable(contentType.getCharset()).orElse(StandardCharsets.UTF_8))
                .orElse(StandardCharsets.UTF_8);
    }
    /**
     * Accumulates request parts; every setter returns the builder so calls can be chained.
     * Headers, path variables, request parameters, multipart files and body parameters start as
     * empty maps, so they are never null in a built request. Scalar parts stay null until set.
     */
    public static final class Builder<T> {
        private String url;
        private HttpMethod httpMethod;
        private DatasourceExecType datasourceExecType;
        /**
         * LinkedHashMap keeps entries in insertion order; putting an existing name replaces its
         * value but keeps its original position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>(16);
        private final Map<String, String> pathVariables = new LinkedHashMap<>(16);
        private final Map<String, String> requestParams = new IdentityLinkedHashMap<>();

        private final Map<String, LinkedList<MultipartFile>> multipartFileMap = new LinkedHashMap<>(8);
        private final Map<String, String> bodyParamMap = new LinkedHashMap<>(16);
        private T payload;
        private ContentType contentType;
        private HttpAuthorization httpAuthorization;
        private SoapData soapData;
        private String serviceName;
        @JsonIgnore
        private InputStream certificateStream;

        @JsonIgnore
        private InputStream clientCertificateStream;

        private String httpsAuthType;

        private String clientCertificatePassword;

        private Boolean httpsFlag;

        /**
         * Not final, unlike the maps above, because newBuilder(RequestData) swaps in the source
         * request's map.
         */
        private Map<String, String> httpConfigProperties = new HashMap<>(16);
        private InvokeConfiguration invokeConfiguration;
        private Class<T> responseType;
        private Boolean transmissionFileFlag;
        private List<CustomParamDTO> customParamList;
        private Boolean customParamsFlag;
        private String invokeKeyValue;

        private Builder() {
        }

        public Builder invokeKeyValue(String invokeKeyValue) {
            this.invokeKeyValue = invokeKeyValue;
            return this;
        }

        public Builder customParamsFlag(Boolean customParamsFlag) {
            this.customParamsFlag = customParamsFlag;
            return this;
        }

        public Builder customParamList(List<CustomParamDTO> customParamList) {
            this.customParamList = customParamList;
            return this;
        }

        public Builder httpAuthorization(HttpAuthorization httpAuthorization) {
            this.httpAuthorization = httpAuthorization;
            return this;
        }

        public Builder invokeConfiguration(InvokeConfiguration invokeConfiguration) {
            this.invokeConfiguration = invokeConfiguration;
            return this;
        }

        public Builder certificateStream(InputStream certificateStream) {
            this.certificateStream = certificateStream;
            return this;
        }

        public Builder clientCertificateStream(InputStream clientCertificateStream) {
            this.clientCertificateStream = clientCertificateStream;
            return this;
        }

        public Builder httpsAuthType(String httpsAuthType) {
            this.httpsAuthType = httpsAuthType;
            return this;
        }

        public Builder clientCertificatePassword(String clientCertificatePassword) {
            this.clientCertificatePassword = clientCertificatePassword;
            return this;
        }

        public Builder httpsFlag(Boolean httpsFlag) {
            this.httpsFlag = httpsFlag;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder httpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder datasourcExecType(DatasourceExecType datasourceExecType) {
            this.datasourceExecType = datasourceExecType;
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * A null map is ignored; names already present are overwritten by the incoming values. The
         * path-variable, request-parameter and body-parameter variants below follow the same rule.
         */
        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * Removing an absent name changes nothing.
         */
        public Builder removeHeader(String key) {
            this.headers.remove(key);
            return this;
        }

        public Builder addPathVariable(String key, String value) {
            this.pathVariables.put(key, value);
            return this;
        }

        public Builder addPathVariables(Map<String, String> pathVariables) {
            if (pathVariables != null) {
                this.pathVariables.putAll(pathVariables);
            }
            return this;
        }
        public Builder addRequestParam(String key, String value) {
            this.requestParams.put(key, value);
            return this;
        }
        public Builder addRequestParams(Map<String, String> requestParams) {
            if (requestParams != null) {
                this.requestParams.putAll(requestParams);
            }
            return this;
        }

        public Builder addBodyParam(String key, String value){
            this.bodyParamMap.put(key, value);
            return this;
        }
        public Builder addBodyParams(Map<String, String> bodyParams) {
            if (bodyParams != null) {
                this.bodyParamMap.putAll(bodyParams);
            }
            return this;
        }
        /**
         * Appends to the list already held for key. If there is none, or it is empty, a fresh
         * single-element list replaces it. Adding f1 then f2 under "file" gives file:[f1,f2].
         */
        public Builder addMultipartFile(String key, MultipartFile value) {
            LinkedList<MultipartFile> multipartFiles = this.multipartFileMap.get(key);
            if (CollectionUtils.isNotEmpty(multipartFiles)) {
                multipartFiles.add(value);
                return this;
            }
            LinkedList<MultipartFile> newLinkedList = new LinkedList<>();
            newLinkedList.add(value);
            this.multipartFileMap.put(key, newLinkedList);
            return this;
        }

        /**
         * Puts the caller's lists in whole: a name already present has its list replaced, not
         * merged. Later addMultipartFile calls for that name then append into the caller's list. A
         * null or empty map changes nothing.
         */
        public Builder addMultipartFileMap(Map<String, LinkedList<MultipartFile>> multipartMap) {
            if (MapUtils.isEmpty(multipartMap)) {
                return this;
            }
            this.multipartFileMap.putAll(multipartMap);
            return this;
        }
        /**
         * Merges one file per name with the same append-or-create rule as addMultipartFile, so
         * {a:f3} on top of a:[f1] gives a:[f1,f3]. A null or empty map is skipped.
         */
        public Builder addMultipartFiles(Map<String, MultipartFile> multipartMap){
            if (MapUtils.isNotEmpty(multipartMap)) {
                Set<Map.Entry<String, MultipartFile>> entries = multipartMap.entrySet();
                entries.forEach(e -> {
                    String key = e.getKey();
                    MultipartFile value = e.getValue();
                    LinkedList<MultipartFile> multipartFiles = this.multipartFileMap.get(key);
                    if (CollectionUtils.isNotEmpty(multipartFiles)) {
                        multipartFiles.add(value);
                    } else {
                        LinkedList<MultipartFile> newLinkedList = new LinkedList<>();
                        newLinkedList.add(value);
                        this.multipartFileMap.put(key, newLinkedList);
                    }
                });
            }
            return this;
        }
        
        public Builder payload(T payload) {
            this.payload = payload;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder soapData(SoapData soapData) {
            this.soapData = soapData;
            return this;
        }

        public Builder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder httpConfigProperty(String key, String value) {
            this.httpConfigProperties.put(key, value);
            return this;
        }

        /**
         * Copies into the existing map. config must not be null, because HashMap.putAll throws
         * NullPointerException on null, unlike the add methods above that skip null.
         */
        public Builder httpConfigProperties(Map<String, String> config) {
            this.httpConfigProperties.putAll(config);
            return this;
        }

        public Builder responseType(Class<T> responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder transmissionFileFlag(Boolean transmissionFileFlag) {
            this.transmissionFileFlag = transmissionFileFlag;
            return this;
        }

        /**
         * Runs initialize() before constructing, so the built request carries a configuration for
         * the content-type lookups even when none was supplied.
         */
        public RequestData build() {
            this.initialize();
            return new RequestData(this);
        }

        private void initialize() {
            // orElse creates a default configuration on every call but uses it only when none was
            // set. Storing it back on the builder means a second build() reuses that same
            // instance.
            InvokeConfiguration invokeConfiguration = Optional.ofNullable(this.invokeConfiguration).orElse(InvokeConfiguration.newBuilder().build());
            this.invokeConfiguration(invokeConfiguration);
        }
    }
}
