/*
 * Performs one outbound HTTP call to a third-party interface and turns the reply into a
 * ResponseData. When stubbing is enabled, doInvoke returns the configured canned body with no
 * network access. Otherwise it builds a client (adding encryption interceptors when configured),
 * gets a RequestBuilder from the builder registered for serviceType(), and lets the auth handler
 * and Groovy request hooks change it before executing it and reading the body bytes. An
 * unauthorized reply (status 401, or a body matched by the subclass's detector) causes one
 * rebuilt, re-authorized attempt if the authorization allows retries. Subclasses supply
 * serviceType and detectUnauthorizedResponse and may override responsePostProcess; close releases
 * the responses and the certificate stream in every outcome.
 */
package org.torraro.integration.sdk.template;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import io.pelnetro.core.convertor.ApplicationContextHelper;
import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.dom4j.DocumentException;
import org.torraro.boot.interfaces.infra.properties.StubInvokeProperties;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceServerDTO;
import org.torraro.boot.interfaces.sdk.dto.PacketEncryptDTO;
import org.torraro.integration.sdk.builder.HttpRequestBuilderContainer;
import org.torraro.integration.sdk.builder.IHttpRequestBuilder;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.InvokeTargetException;
import org.torraro.integration.sdk.template.injector.HttpRequestGroovyInjector;
import org.torraro.integration.sdk.template.injector.HttpResponseGroovyInjector;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.integration.sdk.template.marshall.PayloadUnmarshaller;
import org.torraro.integration.sdk.util.ResponseUtils;
import org.torraro.interfaces.oauth.api.dto.InterfaceContextDTO;
import org.torraro.interfaces.oauth.handler.impl.RequestAuthHandler;
import org.torraro.interfaces.oauth.infra.utils.HttpClientUtils;
import org.torraro.starter.interfaces.codec.CodecAlgorithm;
import org.torraro.starter.interfaces.config.InvokeEncryptionProperties;
import org.torraro.starter.interfaces.intercept.InvokeEncryptionHttpClientRequestInterceptor;
import org.torraro.starter.interfaces.intercept.InvokeEncryptionHttpClientResponseInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Instance fields hold only the three collaborators passed to the constructor, and each call's
 * state lives in doInvoke's local variables. The cache helper used for encryption lookups is
 * static and shared by all subclasses.
 */
public abstract class AbstractInterfaceInvokeTemplate implements InterfaceInvoke {

    /**
     * Created with getClass(), so log lines carry the concrete subclass name rather than this
     * abstract type.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Used as the message of stub replies and of replies with status 200; replies with any other
     * status carry their decoded body as the message instead.
     */
    public static final String SUCCESS = "success";

    /**
     * Static, so one value serves every instance. It is filled after construction by the
     * asynchronous static setter or by setInterfaceServerCacheHelper, and it is read only in
     * addInterceptors for EXTERNAL_FRONTAL servers, so it must be set before such a call reaches
     * it.
     */
    private static InterfaceServerCacheHelper interfaceServerCacheHelper;

    /**
     * Adds credentials to the client and request on every attempt; the retry calls it with
     * refreshFlag set to true.
     */
    private final RequestAuthHandler requestAuthHandler;
    /**
     * getEnable() is checked first in doInvoke; when it is true, no real request is made at all.
     */
    private final StubInvokeProperties stubInvokeProperties;
    /**
     * Used only to parse the authorization's JSON settings and read the unauthorizedDetector key.
     */
    private final ObjectMapper objectMapper;

    public AbstractInterfaceInvokeTemplate(RequestAuthHandler requestAuthHandler, StubInvokeProperties stubInvokeProperties, ObjectMapper objectMapper) {
        this.requestAuthHandler = requestAuthHandler;
        this.stubInvokeProperties = stubInvokeProperties;
        // 异步设置静态变量
        ApplicationContextHelper.asyncStaticSetter(InterfaceServerCacheHelper.class, AbstractInterfaceInvokeTemplate.class, "interfaceServerCacheHelper");

        this.objectMapper = objectMapper;
    }

    /**
     * 1. 根据服务类型(REST, SOAP等)构建不同的请求
     * 2. 构建 请求参数Groovy注入器 和 响应结果Groovy注入器
     * 3. 构建 RequestBuilder API
     * 4. 设置访问认证
     * 5. 执行HTTP请求
     * 6. 对返回的响应结果进行反序列化
     * 7. 未授权时重新认证并重试
     *
     * @param requestData                       请求参数
     * @param requestPayloadMarshaller          请求体序列化
     * @param responsePayloadUnmarshaller       响应体反序列化
     * @param apiInvokeContext                  接口调用上下文
     * @param <REQ>   请求体类型
     * @param <RESP>  响应体类型
     * @return 响应数据
     */
    protected final <REQ, RESP> ResponseData<RESP> doInvoke(RequestData<REQ> requestData,
                                                            PayloadMarshaller<REQ> requestPayloadMarshaller,
                                                            PayloadUnmarshaller<RESP> responsePayloadUnmarshaller,
                                                            ApiInvokeContext apiInvokeContext) throws DocumentException, IOException {
        //
        // 此处进行接口打桩处理, 方便接口测试
        // 只有在开启打桩的情况下生效
        //
        if (stubInvokeProperties.getEnable()) {
            // Stub branch: the status is fixed at 200, the message at SUCCESS, and the payload is
            // the raw configured text. The unmarshaller, the Groovy hooks and the finally-block
            // cleanup never run here, because this return comes before the main try.
            try {
                // Empty default, so a service type other than REST or SOAP still yields a stub
                // reply, with an empty payload.
                StringEntity stubInvokeEntity = new StringEntity("");
                if ("REST".equals(serviceType())) {
                    stubInvokeEntity = new StringEntity(stubInvokeProperties.getRestStub().getContent(), StandardCharsets.UTF_8);
                } else if ("SOAP".equals(serviceType())) {
                    stubInvokeEntity = new StringEntity(stubInvokeProperties.getSoapStub().getContent(), StandardCharsets.UTF_8);
                }
                // The payload is the stub String itself, placed in ResponseData without passing
                // through the unmarshaller.
                return ResponseData.newBuilder()
                        .status(String.valueOf(HttpStatus.SC_OK))
                        .message(SUCCESS)
                        .payload(EntityUtils.toString(stubInvokeEntity))
                        .build();
            } catch (Exception e) {
                // Any failure while building the stub, such as missing stub configuration, is
                // wrapped in a CommonException.
                throw new CommonException("build stub invoke response failed", e);
            }
        }

        // ----------------------------------------------------------------------
        // 以下是正常调用第三方接口的逻辑
        // ----------------------------------------------------------------------

        if (log.isDebugEnabled()) {
        }

        // Both responses are declared outside the try so that the finally block can release them.
        // The first response stays open while the retry runs, which is why the retry's response
        // needs a variable of its own.
        CloseableHttpResponse closeableHttpResponse = null;
        CloseableHttpResponse retryCloseableHttpResponse = null;
        try {


            //
            // ---- 1. 构建 HttpClient Builder  是否SSL(HTTPS)
            // ----------------------------------------------------------------------

            final HttpClientBuilder clientBuilder = HttpClientUtils.buildHttpClientBuilder(
                    requestData.getHttpsFlag(), requestData.getCertificateStream(), requestData.getUrl(), requestData.getHttpsAuthType(),
                    requestData.getClientCertificateStream(), requestData.getClientCertificatePassword(), apiInvokeContext.getServiceProxy());

            // 增加拦截器
            addInterceptors(clientBuilder, apiInvokeContext);


            //
            // ---- 2. 创建(请求参数Groovy注入器) 和(响应结果Groovy注入器)
            // ----------------------------------------------------------------------

            // Groovy 代码
            String mappingClass = requestData.getInvokeConfiguration().getMappingClass();

            // 传递给groovy代码的参数
            HashMap<String, Object> arguments = new HashMap<>(2);

            // The same arguments map instance is handed to both injectors and is filled
            // afterwards: INTERFACE_CONTEXT just below, and AUTH inside the auth callback on each
            // attempt. The request injector is given two hook names; the response injector is
            // given one.
            HttpRequestGroovyInjector httpRequestInjector = new HttpRequestGroovyInjector(
                    mappingClass, Arrays.asList("beforeThirdPartyRequest",
                    "rearrangeRequestBuilder"), arguments);

            HttpResponseGroovyInjector httpResponseInjector = new HttpResponseGroovyInjector(
                    mappingClass, Collections.singletonList("afterThirdPartyResponse"), arguments);

            // Yields an empty context when apiInvokeContext is null, so calls made without an
            // invoke context still proceed.
            InterfaceContextDTO interfaceContextDTO = buildInterfaceContext(apiInvokeContext);
            arguments.put("INTERFACE_CONTEXT", interfaceContextDTO);
            //
            // ---- 3. 创建 RequestBuilder
            // ---- 创建一个RequestBuilder, 用于HTTP请求; 设置服务类型(REST, SOAP等)获取特定服务类型的Request Builder
            // ----------------------------------------------------------------------
            IHttpRequestBuilder httpRequestBuilder = HttpRequestBuilderContainer.getHttpRequestBuilder(serviceType());



            //
            // ---- 4. 构建请求参数
            // ----------------------------------------------------------------------

            final RequestBuilder requestBuilder = httpRequestBuilder.buildHttpRequest(requestData, requestPayloadMarshaller, apiInvokeContext);

            //
            // ---- 5. 向http客户端添加授权凭证并执行客户端
            // ----------------------------------------------------------------------

            closeableHttpResponse = buildAuthorizationAndDoRealExecute(clientBuilder, requestData,
                    interfaceContextDTO, arguments, httpRequestInjector, false, requestBuilder);

            // The body is read fully into memory here, gunzipped when the entity says gzip, and
            // all later steps work on these bytes.
            byte[] bytes = entityToBytes(requestData, closeableHttpResponse.getEntity());
            // The charset in this content type is never null, which entityToString relies on when
            // decoding.
            ContentType sourceContentType = getThirdPartyResponseContentType(requestData, closeableHttpResponse.getEntity());


            // Stays empty unless the unauthorized check below decodes the body; the non-file path
            // decodes it again later.
            String responseContent = StringUtils.EMPTY;
            // Two header views are built: the first keeps a single value per name for lookups such
            // as the file check; the second keeps every value and is passed on as
            // thirdPartyHeaders.
            Map<String, ? extends Object> headers = convertResponseHeaders(closeableHttpResponse.getAllHeaders());
            Map<String, ? extends Object> thirdPartyHeaders = retainResponseHeaders(closeableHttpResponse.getAllHeaders());
            // Decides between the binary file path and the decoded-text path for the rest of the
            // method.
            boolean fileflag = ResponseUtils.isFile(headers, requestData.getTransmissionFileFlag());

            int statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
            // Needing a retry is not enough on its own; the authorization must also be marked
            // retryable.
            final boolean allowRetry = requestData.getHttpAuthorization().isRetryable();
            boolean needRetry = false;
            // A 401 status marks a retry without decoding the body, so the subclass detector is
            // consulted only for other status codes.
            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                needRetry = true;
            } else {
                // File replies are never decoded as text, so a binary download is not passed to
                // the detector.
                if (!fileflag) {
                    final Map<String, String> authJsonMap = requestData.getHttpAuthorization().getAuthJsonMap(objectMapper);
                    // Read from the authorization's JSON settings. It is null when the key is
                    // absent, and the subclass decides what that means.
                    final String unauthorizedDetector = authJsonMap.get("unauthorizedDetector");
                    responseContent = entityToString(bytes, sourceContentType);
                    needRetry = detectUnauthorizedResponse(responseContent, unauthorizedDetector);
                }

            }

            // At most one retry is made, and the second reply is not checked again. Example: a
            // first reply of 401 with a retryable authorization sends a second request with
            // refreshFlag true; if that one also returns 401, it is returned as a normal non-200
            // ResponseData whose message is the decoded body.
            if (needRetry && allowRetry) {
                //
                // ---- 执行重试逻辑
                // ---- 重新构建RequestBuilder
                // ----------------------------------------------------------------------
                RequestBuilder retryRequestBuilder = httpRequestBuilder.buildHttpRequest(requestData, requestPayloadMarshaller, apiInvokeContext);

                retryCloseableHttpResponse = buildAuthorizationAndDoRealExecute(clientBuilder,
                        requestData, interfaceContextDTO, arguments, httpRequestInjector,
                        true, retryRequestBuilder);

                // From here on, every value taken from the first reply (status, bytes, content
                // type, both header maps, file flag) is replaced with the retry's, so the first
                // reply affects nothing that is returned.
                statusCode = retryCloseableHttpResponse.getStatusLine().getStatusCode();
                bytes = entityToBytes(requestData, retryCloseableHttpResponse.getEntity());
                sourceContentType = getThirdPartyResponseContentType(requestData, retryCloseableHttpResponse.getEntity());


                headers = convertResponseHeaders(retryCloseableHttpResponse.getAllHeaders());
                thirdPartyHeaders = retainResponseHeaders(retryCloseableHttpResponse.getAllHeaders());
                fileflag = ResponseUtils.isFile(headers, requestData.getTransmissionFileFlag());

            }

            // File path: the payload is the raw bytes, and the unmarshaller and
            // responsePostProcess are skipped. Status and message are not set on this builder, and
            // the response hook still sees the result.
            if (fileflag) {
                // The file name is derived from the resolved MIME type together with the
                // first-value header map.
                String fileName = ResponseUtils.getFileName(sourceContentType.getMimeType(), headers);
                ResponseData<RESP> responseData = ResponseData.<RESP>newBuilder()
                        .fileName(fileName)
                        .payloadBytes(bytes)
                        .contentType(sourceContentType)
                        .thirdPartyHeaders((Map) thirdPartyHeaders)
                        .headers((Map) headers)
                        .build();

                httpResponseInjector.inject(responseData);
                return responseData;
            }
            // ---- 对返回的Content进行反序列化
            // ----------------------------------------------------------------------
            // byte --> String
            responseContent = entityToString(bytes, sourceContentType);
            // The unmarshalled payload comes from the post-processed text, while the message below
            // uses the unprocessed text. Example: a 500 reply with body "err" gets message "err",
            // whereas a 200 reply gets message "success".
            RESP responsePayload = generateResponsePayload(sourceContentType, responseContent, requestData, responsePayloadUnmarshaller);


            //
            // ---- 6. 根据http状态码和响应Content构建ResponseData
            // ----------------------------------------------------------------------
            ResponseData<RESP> responseData = ResponseData.<RESP>newBuilder()
                    .status(String.valueOf(statusCode))
                    .message(statusCode == HttpStatus.SC_OK ? SUCCESS : responseContent)
                    .payload(responsePayload)
                    .contentType(sourceContentType)
                    .thirdPartyHeaders((Map) thirdPartyHeaders)
                    .headers((Map) headers)
                    .build();
            // The afterThirdPartyResponse hook receives the finished ResponseData just before it
            // is returned.
            httpResponseInjector.inject(responseData);
            return responseData;
        } catch (Exception ex) {
            // The exception is logged and rethrown unchanged; the finally block still releases the
            // responses and the certificate stream.
            log.error("execute http method with error: ", ex);
            throw ex;
        } finally {
            // Runs on success, on failure and on both return paths of the try block.
            close(requestData, closeableHttpResponse, retryCloseableHttpResponse);
        }
    }


    /**
     * A null entity is replaced with an empty StringEntity, so a reply without a body yields an
     * empty array rather than a failure.
     */
    private byte[] entityToBytes(RequestData requestData, HttpEntity httpEntity) throws IOException {
        final ContentType targetContentType = Optional.ofNullable(requestData.getResponseContentType()).orElse(ContentType.APPLICATION_JSON);
        final HttpEntity entity = httpEntity == null ? new StringEntity("", targetContentType.getCharset()) : httpEntity;
        getThirdPartyResponseContentType(requestData, httpEntity);
        final String contentEncoding = Objects.nonNull(entity.getContentEncoding()) ? entity.getContentEncoding().getValue() : null;
        // Only a Content-Encoding equal to gzip, in any letter case, is decompressed. Any other
        // encoding, or none, returns the bytes as received.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            final GZIPInputStream gzipInputStream = new GZIPInputStream(entity.getContent());
            return IOUtils.toByteArray(gzipInputStream);
        } else {
            return IOUtils.toByteArray(entity.getContent());
        }
    }

    /**
     * Decodes with the charset chosen by getThirdPartyResponseContentType, which always sets one,
     * so a null charset does not reach the String constructor.
     */
    private String entityToString(byte[] bytes, ContentType sourceContentType) throws IOException {
        final boolean debugEnabled = log.isDebugEnabled();
        String responseContent = new String(bytes, sourceContentType.getCharset());

        if (debugEnabled) {
            log.debug("============>response content: \n{}", responseContent);
        }

        if (debugEnabled) {
            // The MIME check matches substrings, so for example application/soap+xml and text/html
            // both count as readable, while image/png gets the placeholder line.
            if (Objects.nonNull(sourceContentType.getMimeType())
                    && StringUtils.containsAny(sourceContentType.getMimeType(), "json", "xml", "text")) {
                log.debug("============>response content: [{}].", responseContent);
            } else {
                log.debug("============>response content (omit human unreadable content): ");
            }
        }
        return responseContent;
    }

    /**
     * Resolution order: the entity's own Content-Type, then the configured response type, then
     * application/json. A missing charset is filled from the configured type's charset, or else
     * UTF-8. Example: the reply says text/plain with no charset and no response type is
     * configured, giving text/plain with the charset taken from application/json, which is UTF-8.
     */
    private ContentType getThirdPartyResponseContentType(RequestData requestData, HttpEntity httpEntity) {
        final ContentType targetContentType = Optional.ofNullable(requestData.getResponseContentType()).orElse(ContentType.APPLICATION_JSON);
        ContentType sourceContentType = Optional.ofNullable(ContentType.get(httpEntity)).orElse(targetContentType);
        if (sourceContentType.getCharset() == null) {
            sourceContentType = sourceContentType.withCharset(Optional.ofNullable(targetContentType).map(ContentType::getCharset).orElse(StandardCharsets.UTF_8));
        }
        return sourceContentType;
    }


    /**
     * 构建HTTP请求的授权信息, 并增加到执行客户端
     * 执行真正的HTTP请求
     */
    private CloseableHttpResponse buildAuthorizationAndDoRealExecute(HttpClientBuilder clientBuilder,
                                                                     RequestData requestData,
                                                                     InterfaceContextDTO interfaceContextDTO,
                                                                     Map<String, Object> arguments,
                                                                     HttpRequestGroovyInjector httpRequestInjector,
                                                                     boolean refreshFlag,
                                                                     RequestBuilder requestBuilder) throws IOException {


        //设置 授权信息
        requestAuthHandler.buildRequestAuthorization(clientBuilder, requestBuilder, requestData.getHttpAuthorization(), interfaceContextDTO, refreshFlag, resultEntity -> {
            // 此回调主要用于传递认证返回信息 给groovy注入器
            arguments.put("AUTH", resultEntity);
        });
        // 执行请求注入
        httpRequestInjector.inject(requestBuilder);

        // Built only after the auth handler and the request hooks have run, so both the recorded
        // request and the executed request include their changes. The auth callback just above
        // stores the auth result under AUTH for the scripts.
        final HttpUriRequest request = requestBuilder.build();

        //
        // ---- 记录第三方请求参数
        // ----------------------------------------------------------------------
        resetThirdPartyRequestData(requestData, requestBuilder, request.getAllHeaders());

        // Each attempt builds a new client from the shared builder, so the retry keeps the same
        // SSL, proxy and interceptor setup.
        CloseableHttpClient closeableHttpClient = clientBuilder.build();
        CloseableHttpResponse closeableHttpResponse;
        try {
            debugRequest(requestBuilder, request);
            closeableHttpResponse = closeableHttpClient.execute(request);
        } catch (Exception e) {
            // Any failure during execution, whether connection, SSL or interceptor, is rethrown as
            // an InvokeTargetException with this message key and the original as its cause.
            throw new InvokeTargetException("error.invoke_target_api_exception", e);
        } finally {
            closeableHttpClient.close();
        }
        return closeableHttpResponse;
    }

    /**
     * Writes nothing unless debug logging is enabled. The body is read only from entity-enclosing
     * requests, and its text is shown only when the entity is a StringEntity.
     */
    private void debugRequest(RequestBuilder requestBuilder, HttpUriRequest request) throws IOException {

        if (log.isDebugEnabled()) {
            HttpEntity httpEntity = null;
            if (request instanceof HttpPost) {
                httpEntity = ((HttpPost) request).getEntity();
            } else if (request instanceof HttpPut) {
                httpEntity = ((HttpPut) request).getEntity();
            } else if (request instanceof HttpEntityEnclosingRequest) {
                httpEntity = ((HttpEntityEnclosingRequest) request).getEntity();
            }

            // 日志记录url 和 query
            final URI uri = request.getURI();
            final String urlStr = uri.toString();
            final String queryStr = uri.getQuery();

            // 日志记录body内容
            final HttpEntity entity = httpEntity;
            // Parameters are shown as name=value joined by ampersands, without URL encoding.
            // Example: parameters a=1 and b=2 appear as a=1&b=2.
            final String bodyParamStr = requestBuilder.getParameters().stream().map(pair -> String.format("%s=%s", pair.getName(), pair.getValue()))
                    .collect(Collectors.joining("&"));

            // Only a StringEntity is turned into text here; other entity types log an empty body.
            final String bodyStr = entity instanceof StringEntity ? (entity.getContentLength() <= Integer.MAX_VALUE ? EntityUtils.toString(entity) : StringUtils.EMPTY) : StringUtils.EMPTY;

            // 日志记录header
            final Header[] headers = request.getAllHeaders();
            String headerStr = "";
            // Each header is shown as name, tab, value on its own line; a request with no headers
            // logs an empty section.
            if (ArrayUtils.isNotEmpty(headers)) {
                headerStr = Arrays.stream(headers).map(header -> String.format("%s: \t%s", header.getName(), header.getValue())).collect(Collectors.joining("\n\t"));
            }
            log.debug("============>rearranged request builder: \n\t[url]\n\t{} {}\n\t-----\n\t[query]\n\t{}\n\t-------\n\t[bodyParam]\n\t{}\n\t-------\n\t[header]\n\t{}\n\t------\n\t[body]\n\t{}\n\t------",
                    request.getMethod(), urlStr, queryStr, bodyParamStr, headerStr, bodyStr);
        }
    }

    /**
     * 处理真正执行请求的参数
     *
     * @param rawRequestData 原始请求数据, 记录结果写入其中
     * @param requestBuilder 实际执行的请求构建器
     * @param headers        实际执行的请求头
     */
    protected void resetThirdPartyRequestData(RequestData rawRequestData, RequestBuilder requestBuilder, Header[] headers) throws IOException {
        // Records the request exactly as it will be sent, after auth and scripts, into
        // rawRequestData's thirdPartyRequest, for log recording. It is protected, so subclasses
        // may change what is recorded.
        final boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled) {
            log.debug(">>>>>> Ready To Reset External Third Party Invoking Params For Recording Log Purpose >>>>>>>");
        }

        // ---- 处理Uri & Method
        // ----------------------------------------------------------------------
        final URI uri = requestBuilder.getUri();
        final String url = uri.toString();
        final String method = requestBuilder.getMethod();

        // --------------------------
        // ---- 处理 Header
        // --------------------------

        Map<String, String> headerMap;
        // Repeated header names are merged into one comma-joined value. Example: two Accept
        // headers with values a and b are recorded as Accept with value "a,b".
        if (ArrayUtils.isEmpty(headers)) {
            headerMap = new HashMap<>();
        } else {
            final Map<String, List<Header>> collectMap = Arrays.stream(headers).collect(Collectors.groupingBy(NameValuePair::getName));
            headerMap = collectMap.keySet().stream().collect(Collectors.toMap(k -> k, k -> {
                List<Header> headerList = collectMap.get(k);
                return headerList.stream().map(NameValuePair::getValue).collect(Collectors.joining(","));
            }));
        }

        // --------------------------
        // ---- 处理RequestParam & BodyParam
        // --------------------------
        Map<String, String> bodyParamsMap;
        ContentType contentType = Optional.ofNullable(rawRequestData.getRequestContentType()).orElse(ContentType.create("*/*", StandardCharsets.UTF_8));
        // For multipart, octet-stream and form-urlencoded requests, the record takes the request
        // and body parameters from the original rawRequestData instead of the builder, and no
        // payload text is recorded; the method returns early.
        if (StringUtils.equalsAnyIgnoreCase(contentType.getMimeType(),
                ContentType.MULTIPART_FORM_DATA.getMimeType(),
                ContentType.APPLICATION_OCTET_STREAM.getMimeType(),
                ContentType.APPLICATION_FORM_URLENCODED.getMimeType())) {
            // 只有multi-part/form-data 和 application/octet-stream 和 application/x-www-form-urlencoded 需要单独处理
            RequestData thirdPartyRequestData = RequestData.newBuilder().url(url).httpMethod(HttpMethod.valueOf(method))
                    .addHeaders(headerMap).addRequestParams(rawRequestData.getRequestParams()).addBodyParams(rawRequestData.getBodyParamMap())
                    .build();
            rawRequestData.setThirdPartyRequest(thirdPartyRequestData);
            return;
        }

        // Builder parameters are merged by name in the same comma-joined way as the headers.
        List<NameValuePair> bodyParameters = requestBuilder.getParameters();
        if (CollectionUtils.isEmpty(bodyParameters)) {
            bodyParamsMap = new HashMap<>();
        } else {

            final Map<String, List<NameValuePair>> collectMap = bodyParameters.stream().collect(Collectors.groupingBy(NameValuePair::getName));
            bodyParamsMap = collectMap.keySet().stream().collect(Collectors.toMap(k -> k, k -> {
                List<NameValuePair> nameValuePairs = collectMap.get(k);
                return nameValuePairs.stream().map(NameValuePair::getValue).collect(Collectors.joining(","));
            }));
        }

        Map<String, String> queryParamsMap;

        // Query parameters are parsed from the final URI. Any parse failure is logged as a warning
        // and leaves an empty map, so recording never aborts the call.
        try {
            UriComponents uriComponents = UriComponentsBuilder.fromUri(requestBuilder.getUri()).build();
            // toSingleValueMap keeps the first value per name. Example: a URI ending in ?a=1&a=2
            // is recorded as a=1.
            queryParamsMap = uriComponents.getQueryParams().toSingleValueMap();
        } catch (Throwable e) {
            log.warn("---- Build Query Params From Uri & Parsing Err Found: ({})", ExceptionUtils.getRootCauseMessage(e));
            queryParamsMap = Maps.newHashMap();
        }

        // Body text is recorded only when the entity's class is exactly StringEntity, so
        // subclasses are excluded. Any other entity, or no entity, records a null payload.
        final HttpEntity entity = requestBuilder.getEntity();
        // 抽取 StringEntity 的 body
        final String bodyStr = (Objects.nonNull(entity) && entity.getClass().equals(StringEntity.class)) ? (entity.getContentLength() <= Integer.MAX_VALUE ? EntityUtils.toString(entity) : "<TOO LARGE> NOT RECORDED") : null;

        RequestData thirdPartyRequestData = RequestData.newBuilder().url(url).httpMethod(HttpMethod.valueOf(method))
                .addHeaders(headerMap).addRequestParams(queryParamsMap).addBodyParams(bodyParamsMap).payload(bodyStr)
                .build();
        rawRequestData.setThirdPartyRequest(thirdPartyRequestData);
    }

    /**
     * The retry response is released first, then the first response; each body is consumed before
     * its close. IO errors are logged, not thrown, so a failure on one step does not stop the
     * later ones.
     */
    private <REQ> void close(RequestData<REQ> requestData, CloseableHttpResponse closeableHttpResponse, CloseableHttpResponse retryCloseableHttpResponse) {
        if (retryCloseableHttpResponse != null) {
            try {
                EntityUtils.consume(retryCloseableHttpResponse.getEntity());
                retryCloseableHttpResponse.close();
            } catch (IOException ex) {
                log.error("consume or close http response with error: {}", (Object) ExceptionUtils.getRootCauseStackTrace(ex));
            }
        }
        if (closeableHttpResponse != null) {
            try {
                EntityUtils.consume(closeableHttpResponse.getEntity());
                closeableHttpResponse.close();
            } catch (IOException ex) {
                log.error("consume or close http response with error: {}", (Object) ExceptionUtils.getRootCauseStackTrace(ex));
            }
        }

        // The certificate stream is closed at the end of every non-stub call, so a RequestData's
        // certificate stream cannot be read again by a later call.
        if (Objects.nonNull(requestData) && Objects.nonNull(requestData.getCertificateStream())) {
            try {
                requestData.getCertificateStream().close();
            } catch (IOException e) {
                log.error("certificateStream close exception.{}", (Object) ExceptionUtils.getRootCauseStackTrace(e));
            }
        }
    }

    /**
     * Adds encryption only for EXTERNAL_FRONTAL servers whose namespace, server code and interface
     * code are all non-blank; in every other case the builder is left unchanged.
     */
    private void addInterceptors(HttpClientBuilder httpClientBuilder, ApiInvokeContext apiInvokeContext) {
        if (Objects.nonNull(apiInvokeContext)) {
            InterfaceServerDTO interfaceServerDTO = apiInvokeContext.getInterfaceServer();
            InterfaceDTO interfaceDTO = apiInvokeContext.getAnInterface();

            // When apiInvokeContext is present, its interface server and interface are expected to
            // be non-null, because they are dereferenced without checks.
            String serviceCategory = interfaceServerDTO.getServiceCategory();
            if (ServiceCategory.EXTERNAL_FRONTAL.name().equalsIgnoreCase(serviceCategory)) {

                Long tenantId = interfaceServerDTO.getTenantId();
                String namespace = interfaceServerDTO.getNamespace();
                String serverCode = interfaceServerDTO.getServerCode();
                String interfaceCode = interfaceDTO.getInterfaceCode();
                if (StringUtils.isNoneBlank(namespace, serverCode, interfaceCode)) {
                    // Settings are looked up at two levels for outbound traffic. The
                    // interface-level ("ITF") entry wins whenever it exists, even if it is
                    // disabled, and the server-level ("SVC") entry is used only when the
                    // interface-level one is null.
                    PacketEncryptDTO itfPacketEncryptDTO = interfaceServerCacheHelper
                            .fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "ITF", PacketEncryptDTO.class);
                    PacketEncryptDTO svcPacketEncryptDTO = interfaceServerCacheHelper
                            .fetchPacketEncrypt(tenantId, namespace, serverCode, interfaceCode, "OUT", "SVC", PacketEncryptDTO.class);
                    PacketEncryptDTO packetEncryptDTO = ObjectUtils.defaultIfNull(itfPacketEncryptDTO, svcPacketEncryptDTO);

                    // Interceptors are installed only when the chosen settings are enabled and
                    // their policy covers packet data.
                    if (packetEncryptDTO != null && Boolean.TRUE.equals(packetEncryptDTO.getEnabledFlag()) && packetEncryptDTO.encryptPolicyContainsPacketData()) {

                        // Both interceptors share one properties object, so encryption and
                        // decryption use the same key and algorithm.
                        InvokeEncryptionProperties invokeEncryptionProperties = new InvokeEncryptionProperties();
                        invokeEncryptionProperties.setEnabled(Boolean.TRUE);
                        invokeEncryptionProperties.setEncryptKey(packetEncryptDTO.getEncryptKey());
                        invokeEncryptionProperties.setAlgorithm(CodecAlgorithm.valueOf(packetEncryptDTO.getEncryptAlgorithm()));

                        InvokeEncryptionHttpClientRequestInterceptor reqEncryptInterceptor = new InvokeEncryptionHttpClientRequestInterceptor(invokeEncryptionProperties);
                        InvokeEncryptionHttpClientResponseInterceptor respEncryptInterceptor = new InvokeEncryptionHttpClientResponseInterceptor(invokeEncryptionProperties);
                        // 请求加密拦截器 & 响应解密拦截器
                        httpClientBuilder.addInterceptorFirst(reqEncryptInterceptor);
                        httpClientBuilder.addInterceptorLast(respEncryptInterceptor);
                    }
                }
            }
        }
    }

    /**
     * With no invoke context, returns an empty context so that auth and scripts still receive a
     * non-null object. Otherwise namespace and codes come from the context, and publishUrl and
     * tenantId from its interface.
     */
    private InterfaceContextDTO buildInterfaceContext(ApiInvokeContext apiInvokeContext) {
        if (Objects.isNull(apiInvokeContext)) {
            if (log.isDebugEnabled()) {
                log.debug("Current Context Cannot Find apiInvokeContext, Maybe a Permission Public Interface Invoking?");
            }
            return InterfaceContextDTO.Builder.builder().build();
        }
        InterfaceContextDTO interfaceContextDTO =
                InterfaceContextDTO.Builder.builder().namespace(apiInvokeContext.getNamespace()).serverCode(apiInvokeContext.getServerCode()).interfaceCode(apiInvokeContext.getInterfaceCode())
                        .publishUrl(apiInvokeContext.getAnInterface().getPublishUrl()).tenantId(apiInvokeContext.getAnInterface().getTenantId()).build();
        if (log.isDebugEnabled()) {
            log.debug("Interface Authorization InterfaceContextDTO {}", interfaceContextDTO);
        }
        return interfaceContextDTO;
    }

    /**
     * 将返回的Content反序列化为RespBody
     *
     * @param sourceContentType           返回内容的Content-Type
     * @param responseContent             返回Content
     * @param requestData                 第三方请求数据
     * @param responsePayloadUnmarshaller 反序列化器
     * @param <RESP>                      反序列化的对象类型
     * @return 目标对象
     */
    private <RESP> RESP generateResponsePayload(ContentType sourceContentType,
                                                String responseContent,
                                                RequestData requestData,
                                                PayloadUnmarshaller<RESP> responsePayloadUnmarshaller) throws DocumentException {

        // The subclass hook runs first; its output, not the raw text, is what gets unmarshalled.
        String responsePostProcessedContent = responsePostProcess(requestData, responseContent, sourceContentType);

        // The target type defaults to application/json, matching the fallback used when resolving
        // the reply's content type.
        ContentType targetContentType = Optional.ofNullable(requestData.getResponseContentType()).orElse(ContentType.APPLICATION_JSON);
        return responsePayloadUnmarshaller.unmarshal(responsePostProcessedContent, sourceContentType, targetContentType);
    }

    /**
     * Keeps only the first value for each header name. Example: two Set-Cookie headers keep only
     * the first cookie. Names are compared case-sensitively, and an empty header array gives a new
     * empty map.
     */
    private Map<String, ? extends Object> convertResponseHeaders(Header[] allHeaders) {
        final boolean debugEnabled = log.isDebugEnabled();
        if (allHeaders.length == 0) {
            if (debugEnabled) {
                log.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Response Headers Is EMPTY， Return Empty Map. <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }
            return Maps.newHashMap();
        }
        Map<String, String> collectHeaders = Arrays.stream(allHeaders).collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (value1, value2) -> value1));

        if (debugEnabled) {
            log.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Response Headers Map Keys Size:{}， Values Size: {}. <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<", collectHeaders.keySet().size(), collectHeaders.values().size());
        }
        return collectHeaders;
    }

    /**
     * Keeps every value for each name, in arrival order, with null values stored as empty strings.
     * Example: two Set-Cookie headers give one key holding both values.
     */
    private Map<String, ? extends Object> retainResponseHeaders(Header[] allHeaders) {
        Map<String, List<Object>> targetHeaderMap = new HashMap<>();
        if (allHeaders.length == 0) {
            return org.springframework.util.CollectionUtils.toMultiValueMap(targetHeaderMap);
        }
        // The supplier wraps targetHeaderMap, so the values collected end up in that backing map;
        // MultiValueMap::addAll merges partial results.
        return Arrays.stream(allHeaders).collect(
                () -> org.springframework.util.CollectionUtils.toMultiValueMap(targetHeaderMap),
                (multiValueMap, header) -> multiValueMap.add(header.getName(), Optional.ofNullable(header.getValue()).orElse("")),
                MultiValueMap::addAll
        );
    }

    /**
     * 返回的Http状态码可能不是401, 也不是200, 但是可能表明该次请求是没有权限的想继续重试,
     * 那么通过此方法来判断是否需要重试
     *
     * @param responseContent 返回内容
     * @param jsonExpression 判断是否没权限的表达式
     * @return true表示没权限需要重试
     */
    protected abstract boolean detectUnauthorizedResponse(String responseContent, String jsonExpression);

    /**
     * 服务类型构建不同的 HttpUriRequest params
     * SOAP, REST, GeneralHttp
     *
     * @return 服务类型
     */
    abstract public String serviceType();

    /**
     * Default hook returning the text unchanged. A subclass may override it to reshape the body
     * before unmarshalling; it does not affect file replies or the message field.
     */
    protected String responsePostProcess(RequestData<String> requestData,
                                         String responseContent,
                                         ContentType sourceContentType) throws DocumentException {
        return responseContent;
    }

    /**
     * Writes the static field, so the value is shared by every instance and subclass, and the last
     * call wins.
     */
    public void setInterfaceServerCacheHelper(InterfaceServerCacheHelper interfaceServerCacheHelper) {
        AbstractInterfaceInvokeTemplate.interfaceServerCacheHelper = interfaceServerCacheHelper;
    }
}
