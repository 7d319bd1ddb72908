/*
 * invoke builds a raw Feign request from a RequestApiContext. Headers go into a case-insensitive
 * map, RestApiBodyBuilder renders the body, which is read into bytes, and buildUrl fills in path
 * variables and the query. The request runs on the injected Client and the raw response goes to
 * ResponseDecode. Content-Type is set in three steps, each able to override the one before: the
 * request's own type, then caller headers, then a multipart entity's type.
 */
package org.torraro.boot.interfaces.sdk.feign.impl;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.torraro.boot.interfaces.sdk.feign.BootInterfaceFeignInvokeProxy;
import org.torraro.boot.interfaces.sdk.feign.support.ResponseDecode;
import org.torraro.boot.interfaces.sdk.feign.support.RestApiBodyBuilder;
import org.torraro.integration.sdk.domain.RequestApiContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeException;
import org.torraro.integration.sdk.exception.PathVariableInvalidException;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriUtils;

/**
 * Calls an internal service through the load-balanced Feign client: the URL's host is the service
 * name, which the client resolves through discovery. The answer is decoded by ResponseDecode.
 */
@Component
public class BootInterfaceFeignInvokeProxyImpl implements BootInterfaceFeignInvokeProxy {

    private static final String CONTENT_TYPE = "Content-Type";

    private final Client feignClient;

    public BootInterfaceFeignInvokeProxyImpl(Client feignClient) {
        this.feignClient = feignClient;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResponseData<Object> invoke(RequestApiContext requestApiContext) {
        // Generics are erased at runtime, so this cast checks only that the data is a RequestData.
        RequestData<String> requestData = (RequestData<String>) requestApiContext.getRequestData();
        // With no HTTP method given, POST is used.
        HttpMethod httpMethod = Optional.ofNullable(requestData.getHttpMethod()).orElse(HttpMethod.POST);

        // Case-insensitive keys make a caller header named "content-type" replace the CONTENT_TYPE
        // entry instead of sitting beside it.
        Map<String, Collection<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ContentType contentType = requestData.getContentType();
        if (contentType != null) {
            headers.put(CONTENT_TYPE, Collections.singletonList(contentType.toString()));
        }
        Optional.ofNullable(requestData.getHeaders()).orElse(Collections.emptyMap()).forEach((k, v) -> {
            // Empty names and null values are skipped, and each header carries exactly one value.
            if (StringUtils.isNotEmpty(k) && v != null) {
                headers.put(k, Collections.singletonList(v));
            }
        });
        byte[] body = null;
        try {
            HttpEntity httpEntity = RestApiBodyBuilder.newInstance().builderBody(requestData);
            if (httpEntity != null) {
                body = EntityUtils.toByteArray(httpEntity);
                // a multipart body carries its boundary in its own content type
                if (httpEntity.getContentType() != null && (contentType == null
                        || ContentType.MULTIPART_FORM_DATA.getMimeType().equalsIgnoreCase(contentType.getMimeType()))) {
                    // This applies only when the request gave no content type or gave
                    // multipart/form-data; any other explicit type, such as application/json,
                    // keeps the request's header.
                    headers.put(CONTENT_TYPE, Collections.singletonList(httpEntity.getContentType().getValue()));
                }
            }
            // valueOf throws IllegalArgumentException if the Spring method's name has no Feign
            // constant of that name.
            Request request = Request.create(Request.HttpMethod.valueOf(httpMethod.name()), buildUrl(requestData),
                    headers, body, StandardCharsets.UTF_8, null);
            Response response = feignClient.execute(request, new Request.Options());
            return (ResponseData<Object>) new ResponseDecode(requestData.getTransmissionFileFlag())
                    .decode(response, ResponseData.class);
        } catch (IOException e) {
            // Only IOException is wrapped; runtime errors, including PathVariableInvalidException
            // from buildUrl, pass through unchanged.
            throw new InvokeException(e);
        }
    }

    /**
     * The URL with its {name} path variables filled in and the request parameters appended;
     * a repeated parameter name is sent once for each value.
     */
    private String buildUrl(RequestData<String> requestData) {
        String url = requestData.getUrl();
        Map<String, String> pathVariables = Optional.ofNullable(requestData.getPathVariables()).orElse(Collections.emptyMap());
        int start;
        // Loops while some '{' has a later '}', e.g. "/users/{id}/orders" with id=7 becomes
        // "/users/7/orders"; a '{' with no '}' after it ends the loop and stays in the URL.
        while ((start = url.indexOf('{')) >= 0 && url.indexOf('}', start) > start) {
            String name = url.substring(start + 1, url.indexOf('}', start));
            String value = pathVariables.get(name);
            // A missing or empty variable stops the call before any request is sent.
            if (StringUtils.isEmpty(value)) {
                throw new PathVariableInvalidException("hitf.error.api_path_variable_invalid", name);
            }
            // replace fills every occurrence of the name at once; encodePathSegment turns '/' into
            // %2F and '{' into %7B, so a value cannot start another round of the loop.
            url = url.replace("{" + name + "}", UriUtils.encodePathSegment(value, StandardCharsets.UTF_8));
        }
        Map<String, String> requestParams = Optional.ofNullable(requestData.getRequestParams()).orElse(new LinkedHashMap<>());
        Collection<String> query = new ArrayList<>();
        // Keys and values are fully percent-encoded and a null value becomes empty, e.g. q="a b"
        // and x=null give "q=a%20b&x=".
        requestParams.forEach((k, v) -> query.add(UriUtils.encode(k, StandardCharsets.UTF_8) + "="
                + UriUtils.encode(StringUtils.defaultString(v), StandardCharsets.UTF_8)));
        // With no parameters the URL is returned without a trailing '?'.
        if (query.isEmpty()) {
            return url;
        }
        // A URL that already has a query gets '&', e.g. "/s?x=1" plus y=2 gives "/s?x=1&y=2".
        return url + (url.contains("?") ? "&" : "?") + String.join("&", query);
    }
}
