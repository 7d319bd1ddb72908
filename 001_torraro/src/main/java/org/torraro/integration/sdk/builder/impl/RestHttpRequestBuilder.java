/*
 * Builds REST request bodies and headers for the template builder and registers under service type
 * REST. The body depends on the request content type: multipart forms get text fields and files,
 * octet-stream sends one uploaded file's bytes, URL-encoded forms get the body parameters, and any
 * other type sends the string payload. That payload is compressed when the Content-Encoding header
 * names gzip, br or deflate. The Content-Type header is added here unless multipart is involved,
 * and the caller's headers are merged over it.
 */
package org.torraro.integration.sdk.builder.impl;

import com.aayushatharva.brotli4j.Brotli4jLoader;
import com.aayushatharva.brotli4j.encoder.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.exception.InvokeException;
import org.torraro.integration.sdk.template.marshall.PayloadMarshaller;
import org.torraro.interfaces.oauth.infra.properties.InterfaceHttpConnectionProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest Service 接口请求数据生成器
 *
 */
@Component
public class RestHttpRequestBuilder extends AbstractHttpRequestBuilder {

    public RestHttpRequestBuilder(InterfaceHttpConnectionProperties httpConnectionProperties) {
        super(httpConnectionProperties);
    }

    @Override
    protected HttpEntity customizeRequestBodyEntity(RequestData requestData, PayloadMarshaller requestPayloadMarshaller, ApiInvokeContext apiInvokeContext) {
        if (requestData == null) {
            return null;
        }

        // The exact-case Content-Encoding header wins, and the lower-case spelling is used only
        // when the first is absent; a null result means no compression.
        String contentEncoding = StringUtils.defaultString((String) requestData.getHeaders().get("Content-Encoding"),
                (String) requestData.getHeaders().get("content-encoding"));
        // Any of gzip, br or deflate triggers compression of a text payload below, in that encoding.
        boolean willCompressEntity = StringUtils.containsAny(contentEncoding, "gzip", "br", "deflate");

        ContentType contentType = Optional.ofNullable(requestData.getRequestContentType()).orElse(ContentType.create("*/*", StandardCharsets.UTF_8));
        if (ContentType.MULTIPART_FORM_DATA.getMimeType().equals(contentType.getMimeType())) {
            // RFC6532 mode writes part headers in UTF-8, so non-ASCII field and file names can be
            // sent.
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532);
            Map<String, String> requestParamMap = requestData.getBodyParamMap();
            if (!CollectionUtils.isEmpty(requestParamMap)) {
                Charset charset = Optional.ofNullable(contentType.getCharset()).orElse(StandardCharsets.UTF_8);
                // text body 使得contentType 默认采用 UTF-8
                final ContentType formDataTextContentTypeCandidate = ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), charset);
                // A null field value is sent as an empty string; fields are typed text/plain in
                // the request charset, or UTF-8 when none is set.
                requestParamMap.forEach((key, val) -> multipartEntityBuilder.addTextBody(key, ObjectUtils.defaultIfNull(val, ""), formDataTextContentTypeCandidate));
            }
            Map<String, LinkedList<MultipartFile>> multipartFileMap = requestData.getMultipartFileMap();
            if (!MapUtils.isEmpty(multipartFileMap)) {
                Set<Map.Entry<String, LinkedList<MultipartFile>>> multipartEntries = multipartFileMap.entrySet();
                multipartEntries.forEach(e -> {
                    String key = e.getKey();
                    LinkedList<MultipartFile> multipartFiles = e.getValue();
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(multipartFiles)) {
                        for (MultipartFile multipartFile : multipartFiles) {
                            try {
                                // Each file under a key becomes its own part with that key; a file
                                // without a content type is sent as application/octet-stream, and
                                // a read failure is wrapped in InvokeException.
                                ContentType multipartContentType = Optional.ofNullable(multipartFile.getContentType())
                                        .map(ContentType::create).orElse(ContentType.DEFAULT_BINARY);
                                multipartEntityBuilder.addPart(key, new ByteArrayBody(multipartFile.getBytes(), multipartContentType, multipartFile.getOriginalFilename()));
                            } catch (IOException ex) {
                                throw new InvokeException(ex);
                            }
                        }
                    }
                });
            }
            return multipartEntityBuilder.build();
        } else if (ContentType.APPLICATION_OCTET_STREAM.getMimeType().equals(contentType.getMimeType())) {
            // 流的形式上传文件
            Map<String, LinkedList<MultipartFile>> multipartFileMap = requestData.getMultipartFileMap();
            if (!MapUtils.isEmpty(multipartFileMap)) {
                Set<Map.Entry<String, LinkedList<MultipartFile>>> multipartEntries = multipartFileMap.entrySet();
                // Only one file is sent: the loop returns its first element, taken from whichever
                // entry findAny yields. That entry having no files means no body.
                return multipartEntries.stream().findAny().map(e -> {
                    LinkedList<MultipartFile> multipartFiles = e.getValue();
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(multipartFiles)) {
                        for (MultipartFile multipartFile : multipartFiles) {
                            try {
                                return new ByteArrayEntity(multipartFile.getBytes(), ContentType.DEFAULT_BINARY);
                            } catch (IOException ex) {
                                throw new InvokeException(ex);
                            }
                        }
                    }
                    return null;
                }).orElse(null);
            }
            return null;
        } else if (ContentType.APPLICATION_FORM_URLENCODED.getMimeType().equals(contentType.getMimeType())) {
            Map<String, String> requestParamMap = requestData.getBodyParamMap();
            // An empty or missing body parameter map gives no body.
            if (CollectionUtils.isEmpty(requestParamMap)) {
                return null;
            }
            List<NameValuePair> nameValuePairList = requestParamMap.entrySet().stream().map(item ->
                    new BasicNameValuePair(item.getKey(), item.getValue())).collect(Collectors.toList());
            // Pairs are form-encoded in the content type's charset.
            return new UrlEncodedFormEntity(nameValuePairList, (contentType.getCharset()));
        }

        // A null or empty payload gives no body; any other payload must be a String, since it is
        // cast.
        if (org.springframework.util.ObjectUtils.isEmpty(requestData.getPayload())) {
            return null;
        }
        String payload = (String) requestData.getPayload();
        // 请求头声明了压缩编码时, 按该编码压缩请求体
        if (StringUtils.containsAny(contentEncoding, "br", "deflate")) {
            byte[] text = payload.getBytes(ObjectUtils.defaultIfNull(contentType.getCharset(), StandardCharsets.ISO_8859_1));
            try {
                return EntityBuilder.create().setContentType(contentType)
                        .setBinary(StringUtils.contains(contentEncoding, "br") ? brotli(text) : deflate(text)).build();
            } catch (IOException ex) {
                throw new InvokeException(ex);
            }
        }
        // Only gzip can remain among the three encodings at this point, so willCompressEntity here
        // means gzip; otherwise the text is sent uncompressed.
        return willCompressEntity ? EntityBuilder.create().setContentType(contentType).setText(payload)
                .gzipCompress().build()
                : EntityBuilder.create().setContentType(contentType)
                .setText(payload).build();
    }

    private static byte[] brotli(byte[] text) throws IOException {
        // Ensures the native Brotli library is loaded before the encoder is called.
        Brotli4jLoader.ensureAvailability();
        return Encoder.compress(text);
    }

    private static byte[] deflate(byte[] text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream finishes the deflate data, so the bytes are read only after the try
        // block.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(text);
        }
        return out.toByteArray();
    }

    @Override
    protected Map<String, String> customizeRequestHeader(RequestData requestData) {
        Map<String, String> headerMap = new HashMap<>(16);

        ContentType contentType = requestData.getContentType();

        // Content-Type is left out when multipart files are present or the type is
        // multipart/form-data, because the multipart entity carries its own Content-Type with the
        // boundary; a null type adds nothing.
        if (MapUtils.isEmpty(requestData.getMultipartFiles()) && Objects.nonNull(contentType)
                && !ContentType.MULTIPART_FORM_DATA.getMimeType().equalsIgnoreCase(contentType.getMimeType())) {
            headerMap.put("Content-Type", contentType.toString());
        }

        // Caller headers are merged last, so a header named exactly Content-Type there replaces
        // the derived one; a null header map adds nothing.
        headerMap.putAll(Optional.ofNullable(requestData.getHeaders()).orElse(Collections.emptyMap()));
        return headerMap;
    }

    @Override
    public String serviceType() {
        // Key under which HttpRequestBuilderContainer registers this builder.
        return "REST";
    }
}
