/*
 * Turns a RequestData into an Apache HttpClient RequestBuilder in fixed steps: choose the method,
 * resolve path placeholders in the URL, apply timeouts and other RequestConfig settings, add
 * headers, append query parameters, then attach the body. Subclasses supply the body entity, extra
 * headers and the service type under which HttpRequestBuilderContainer registers them. The
 * connection properties given at construction provide default timeouts that per-request config may
 * override. With debug logging on, the URL, headers and parameters are logged, and so is the body
 * when it can be read without being consumed.
 */
package org.torraro.integration.sdk.builder.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.seata.core.context.RootContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.EntityUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.core.util.JsonUtils;
import org.torraro.integration.sdk.builder.IHttpRequestBuilder;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.exception.PathVariableInvalidException;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.interfaces.oauth.infra.properties.InterfaceHttpConnectionProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * 模板请求构造器
 */
@SuppressWarnings("unused")
public abstract class AbstractHttpRequestBuilder implements IHttpRequestBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractHttpRequestBuilder.class);

    /**
     * Source of the connect, socket and connection-request timeouts, applied before any
     * per-request override.
     */
    private final InterfaceHttpConnectionProperties httpConnectionProperties;

    /**
     * Marks RequestConfig.Builder setters; the rest of the setter name is the key looked up in the
     * per-request config map.
     */
    public static final String SETTER_METHOD_PREFIX = "set";

    /**
     * Matches a brace-wrapped placeholder such as {orderId} in the URL; the name between the
     * braces is looked up among the path variables.
     */
    private static final Pattern PATTERN = Pattern.compile("\\{[A-z0-9]*}");

    public AbstractHttpRequestBuilder(InterfaceHttpConnectionProperties httpConnectionProperties) {
        this.httpConnectionProperties = httpConnectionProperties;
    }

    @Override
    public RequestBuilder buildHttpRequest(RequestData requestData, RequestBuilder rawRequestBuilder, PayloadMarshaller requestPayloadMarshaller, ApiInvokeContext apiInvokeContext) {
        // A null request fails here with IllegalArgumentException before anything is built.
        Assert.notNull(requestData, "request payload cannot be null.");
        boolean debugEnabled = LOGGER.isDebugEnabled();
        Charset charset = requestData.getCharset();
        // A missing HTTP method falls back to POST.
        String httpMethod = Optional.ofNullable(requestData.getHttpMethod()).orElse(HttpMethod.POST).name();
        RequestBuilder requestBuilder;
        if (Objects.nonNull(rawRequestBuilder)) {
            // The raw builder is built and copied so its headers, entity and config carry over;
            // the copy takes the raw request's method, so the private method field is overwritten
            // by reflection with the resolved one. If that field cannot be found, the assertion
            // fails rather than sending with the wrong method.
            HttpUriRequest rawHttpUriRequest = rawRequestBuilder.build();
            requestBuilder = RequestBuilder.copy(rawHttpUriRequest).setCharset(charset);
            Field methodField = ReflectionUtils.findField(RequestBuilder.class, "method");
            Assert.notNull(methodField, "RequestBuilder.method does not exists, please check that.");
            ReflectionUtils.makeAccessible(methodField);
            ReflectionUtils.setField(methodField, requestBuilder, httpMethod);
        } else {
            requestBuilder = RequestBuilder.create(httpMethod).setCharset(charset);
        }
        // The URI must be set before generateRequestParam, which reads it back to append query
        // parameters; setUri here replaces any URI copied from the raw builder.
        String requestUrl = buildRequestUrl(requestData);
        if (debugEnabled) {
            LOGGER.debug("============>request url: [{}].", requestUrl);
        }
        RequestConfig requestConfig = buildHttpConfig(requestData.getHttpConfigProperties());
        requestBuilder.setUri(requestUrl).setConfig(requestConfig);

        // Subclass headers are merged in generateRequestHeader, and setHeader there replaces
        // same-named headers copied from a raw request.
        generateRequestHeader(requestBuilder, requestData);

        generateRequestParam(requestBuilder, requestData);

        // A null entity leaves the builder's current entity alone, which is whatever a copied raw
        // request carried, if anything.
        HttpEntity httpEntity = customizeRequestBodyEntity(requestData, requestPayloadMarshaller, apiInvokeContext);
        if (httpEntity != null) {
            requestBuilder.setEntity(httpEntity);
            if (debugEnabled) {
                try {
                    // Used only to decode the logged body; the default is JSON, whose charset is
                    // UTF-8.
                    ContentType contentType = Optional.ofNullable(requestData.getRequestContentType()).orElse(ContentType.APPLICATION_JSON);
                    LOGGER.debug("============>httpEntity contentType: ({}).", contentType);
                    // Reading a non-repeatable entity would consume it before it is sent, so the
                    // body is logged only when isReadable allows it.
                    if (isReadable(httpEntity)) {
                        String content = EntityUtils.toString(httpEntity, contentType.getCharset());
                        LOGGER.debug("============>request body: [{}].", content);
                    } else {
                        LOGGER.debug("============>request body (omit human unreadable content): []");
                    }
                } catch (IOException ioe) {
                    // A failure while logging the body is reported but does not stop the request
                    // from being returned.
                    LOGGER.error("debugger request body with error: ", ioe);
                }
            }
        }
        return requestBuilder;
    }

    /**
     * Decides whether the body can be turned into log text: it must be repeatable, and neither
     * gzip-compressed nor a MultipartEntity. A multipart form entity passes only up to 25600 bytes
     * of declared length. Any other entity passes when its content length is below
     * Integer.MAX_VALUE, which includes the -1 that HttpEntity reports for an unknown length.
     */
    private boolean isReadable(HttpEntity httpEntity) {
        if (httpEntity == null) {
            return false;
        }
        if (!httpEntity.isRepeatable()) {
            return false;
        }
        if (httpEntity instanceof GzipCompressingEntity
                || httpEntity instanceof MultipartEntity) {
            return false;
        }
        if (httpEntity.getClass().getSimpleName().contains("MultipartFormEntity")) {
            // MultipartFormEntity
            return httpEntity.getContentLength() <= 25600;
        }
        return httpEntity.getContentLength() < Integer.MAX_VALUE;
    }

    @Override
    public RequestBuilder buildHttpRequest(RequestData requestData, PayloadMarshaller requestPayloadMarshaller, ApiInvokeContext apiInvokeContext) {
        // Passes no raw builder, so a fresh one is created for the resolved method.
        return buildHttpRequest(requestData, null, requestPayloadMarshaller, apiInvokeContext);
    }

    /**
     * 自定义转换请求体, 若有自定义请求实体, 继承本类, 并重写此方法
     *
     * @param requestData              请求数据
     * @param requestPayloadMarshaller 序列化转化器
     * @param apiInvokeContext 接口调用上下文
     * @return HttpEntity 自定义请求体
     */
    protected abstract HttpEntity customizeRequestBodyEntity(RequestData requestData,
                                                             PayloadMarshaller requestPayloadMarshaller,
                                                             ApiInvokeContext apiInvokeContext);

    /**
     * 自定义转换请求header, 若有自定义请求实体, 继承本类, 并重写此方法
     *
     * @param requestData 请求数据
     * @return Key-Value定义的请求header, 不能为{@code null}
     */
    protected abstract Map<String, String> customizeRequestHeader(RequestData requestData);


    /**
     * 获取服务类型
     *
     * @return String
     */
    public abstract String serviceType();

    /**
     * 封装http请求的header参数
     *
     * @param requestBuilder http request构造器
     * @param requestData    请求数据
     */
    private void generateRequestHeader(RequestBuilder requestBuilder, RequestData requestData) {
        boolean debugEnabled = LOGGER.isDebugEnabled();
        Map<String, String> headerParamMap = new HashMap<>(16);
        // Later puts win: this fixed User-Agent is only a default that subclass headers can
        // replace. The Seata global transaction XID is put last, so inside a global transaction it
        // overrides any TX_XID header the subclass supplies.
        headerParamMap.put("User-Agent", "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36");
        // A null subclass result is treated as no extra headers.
        headerParamMap.putAll(Optional.ofNullable(customizeRequestHeader(requestData)).orElse(Collections.emptyMap()));
        // 传递分布式事务XID
        if (RootContext.inGlobalTransaction()) {
            headerParamMap.put("TX_XID", RootContext.getXID());
        }
        if (debugEnabled) {
            LOGGER.debug("============>request header params begin<============");
        }
        for (Map.Entry<String, String> entry : headerParamMap.entrySet()) {
            if (debugEnabled) {
                LOGGER.debug("key=[{}], value=[{}].", entry.getKey(), entry.getValue());
            }
            // Entries with a null or empty key are logged but not sent; setHeader replaces any
            // header of the same name already on the builder.
            if (!StringUtils.isEmpty(entry.getKey())) {
                requestBuilder.setHeader(entry.getKey(), entry.getValue());
            }
        }
        if (debugEnabled) {
            LOGGER.debug("============>request header params end<============");
        }
    }

    /**
     * 封装http请求的param参数
     *
     * @param requestBuilder       http request构造器
     * @param requestData request payload
     */
    private void generateRequestParam(RequestBuilder requestBuilder, RequestData requestData) {
        Map<String, String> requestParamMap = requestData.getRequestParams();
        if (!CollectionUtils.isEmpty(requestParamMap)) {
            LOGGER.debug("============>request params begin<============");
            // fromHttpUrl needs an absolute http or https URL. Parameters are appended, encoded, to
            // any query already in the URL, which stays as it is; a "+" is encoded too, as servers read
            // a bare one as a space.
            UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(requestBuilder.getUri().toASCIIString());
            requestParamMap.forEach((k, v) -> {
                uriComponentsBuilder.queryParam(UriUtils.encode(k, StandardCharsets.UTF_8),
                        v == null ? null : UriUtils.encode(v, StandardCharsets.UTF_8));
                LOGGER.debug("key=[{}], value=[{}].", k, v);
            });
            // Passing true marks the components as already encoded, so the percent-encoded keys
            // and values are not encoded a second time; for example, the value a b is sent as
            // a%20b, not a%2520b.
            UriComponents uriComponents = uriComponentsBuilder.build(true);
            requestBuilder.setUri(uriComponents.toUri());
            LOGGER.debug("============>request params end<============");
        }
    }

    /**
     * 获取请求的url
     *
     * @param requestData request payload
     * @return String
     */
    private String buildRequestUrl(RequestData requestData) {
        // Precondition: the URL must be non-empty, otherwise IllegalArgumentException is thrown.
        Assert.notNull(requestData, "request payload cannot be null.");
        Assert.isTrue(!StringUtils.isEmpty(requestData.getUrl()), "url cannot be empty.");
        String url = requestData.getUrl();
        Map<String, String> pathVariableMap = requestData.getPathVariables();
        // The matcher scans the original URL, so inserted values are never scanned for
        // placeholders. For example, /orders/{id}/items/{id} with id set to a b becomes
        // /orders/a%20b/items/a%20b on the first match, and the second match only checks the value
        // again.
        Matcher matcher = PATTERN.matcher(url);
        while (matcher.find()) {
            String apiPathVariableMatch = matcher.group();
            String pathVariableName = apiPathVariableMatch.substring(1, apiPathVariableMatch.length() - 1);
            String pathVariableValue = null;
            if (!CollectionUtils.isEmpty(pathVariableMap)) {
                pathVariableValue = pathVariableMap.get(pathVariableName);
            }
            // A missing, null or empty value for any placeholder aborts with
            // PathVariableInvalidException carrying the variable name, even when the map has other
            // entries.
            if (StringUtils.isEmpty(pathVariableValue)) {
                LOGGER.warn("pathVariableName: {}, pathVariableMap: {}", pathVariableName, pathVariableMap);
                throw new PathVariableInvalidException("hitf.error.api_path_variable_invalid", pathVariableName);
            }
            // replace() swaps every occurrence of the placeholder, and the value is inserted
            // encoded as one path segment.
            url = url.replace(apiPathVariableMatch, UriUtils.encodePathSegment(pathVariableValue, StandardCharsets.UTF_8));
        }
        // A URL without placeholders is returned unchanged, and then the path variables are not
        // consulted at all.
        return url;
    }

    /**
     * http请求的配置
     *
     * @param configMap config map
     */
    private RequestConfig buildHttpConfig(Map<String, String> configMap) {
        // set 默认配置
        RequestConfig.Builder builder = RequestConfig.custom();
        // Defaults from the connection properties go first, so matching entries in configMap,
        // applied by the loop below, override them.
        builder.setConnectTimeout(httpConnectionProperties.getConnectTimeout())
                .setSocketTimeout(httpConnectionProperties.getSocketTimeout())
                .setConnectionRequestTimeout(httpConnectionProperties.getConnectionRequestTimeout());
        // Each setter of RequestConfig.Builder is tried, and its key is the setter name without
        // set. For example, key SocketTimeout with value 5000 calls setSocketTimeout(5000). A null
        // map or an absent key leaves that setter uncalled.
        Method[] ms = ReflectionUtils.getAllDeclaredMethods(builder.getClass());
        for (Method method : ms) {
            try {
                if (method.getName().startsWith(SETTER_METHOD_PREFIX)) {
                    String configProperty = method.getName().substring(SETTER_METHOD_PREFIX.length());
                    String configPropertyValue = configMap == null ? null : configMap.get(configProperty);
                    if (StringUtils.isNotEmpty(configPropertyValue)) {
                        // isNumeric accepts digits only, so a negative or decimal value falls
                        // through to the String branch. A digit string too large for int makes
                        // parseInt throw, and the catch below logs it.
                        if (StringUtils.isNumeric(configPropertyValue)) {
                            method.invoke(builder, Integer.parseInt(configPropertyValue));
                        } else if (Boolean.TRUE.toString().equals(configPropertyValue) || Boolean.FALSE.toString().equals(configPropertyValue)) {
                            // Only the exact lower-case strings true and false are passed as
                            // booleans.
                            method.invoke(builder, Boolean.valueOf(configPropertyValue));
                        } else {
                            // JSON 格式的值反序列化为 setter 的参数类型
                            if (configPropertyValue.matches("\\{.*?\\}") || configPropertyValue.matches("\\[.*?\\]")) {
                                ObjectMapper objectMapper = JsonUtils.getObjectMapper();
                                // The JSON text is read into the type of the setter's first
                                // parameter.
                                Object param = objectMapper.readValue(configPropertyValue, method.getParameterTypes()[0]);
                                method.invoke(builder, param);
                            } else {
                                // The raw string is passed as is; if the setter takes another
                                // type, invoke throws and the catch below logs it.
                                method.invoke(builder, configPropertyValue);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Each setter runs in its own try, so one bad value is logged and skipped while
                // the other settings still apply.
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("=========== set http config failed  ===========", e);
                }
            }
        }
        return builder.build();
    }

}
