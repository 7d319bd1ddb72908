/*
 * Feign decoder that turns every response into a ResponseData, whatever target type is asked for.
 * Status, reason and headers are copied first, and convertHeaders flattens the headers to one
 * value each. When a body exists, ResponseUtils.isFile picks between text and binary: text is read
 * whole as UTF-8 into payload, and binary is copied into payloadBytes. Content type and file name
 * come from the headers.
 */
package org.torraro.boot.interfaces.sdk.feign.support;

import feign.Response;
import feign.codec.Decoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.entity.ContentType;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.util.ResponseUtils;

public class ResponseDecode implements Decoder {

    /**
     * Passed to ResponseUtils.isFile on each decode; it stays null when the no-argument
     * constructor is used.
     */
    private Boolean transmissionFileFlag;

    public ResponseDecode() {

    }

    public ResponseDecode(Boolean transmissionFileFlag) {
        this.transmissionFileFlag = transmissionFileFlag;
    }

    @Override
    public Object decode(final Response response, final Type type) throws IOException {
        ResponseData.Builder builder = ResponseData.newBuilder();
        // Status is kept as text, so 200 becomes "200".
        builder.status(String.valueOf(response.status()));
        builder.message(response.reason());
        Map<String, Object> headers = convertHeaders(response.headers());
        builder.headers(headers);
        boolean fileFlag = false;
        if (response.body() != null) {
            // The converted map is a case-sensitive HashMap, so the key is looked up in a
            // case-insensitive copy, as ResponseUtils does.
            String CONTENT_TYPE_KEY = "content-type";
            fileFlag = ResponseUtils.isFile(headers, transmissionFileFlag);
            Map<String, Object> caseInsensitiveHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            caseInsensitiveHeaders.putAll(headers);
            String contentTypeValue = (String) caseInsensitiveHeaders.get(CONTENT_TYPE_KEY);
            if (contentTypeValue != null) {
                builder.contentType(ContentType.parse(contentTypeValue));
                if (fileFlag) {
                    builder.fileName(ResponseUtils.getFileName(contentTypeValue, headers));
                }
            } else {
                // Without a content-type header no ContentType is set, and the file name falls
                // back to response.txt whether or not the body is treated as a file.
                builder.fileName("response.txt");
            }
            InputStream inputStream = response.body().asInputStream();
            if (!fileFlag) {
                // Closing the reader at the end of this block also closes the body stream.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                    StringBuilder bodyBuilder = new StringBuilder();
                    char[] buffer = new char[4096];
                    int read;
                    // Read in chunks so line terminators are kept as received.
                    while ((read = bufferedReader.read(buffer)) != -1) {
                        bodyBuilder.append(buffer, 0, read);
                    }
                    builder.payload(bodyBuilder.toString());
                }
            } else {
                builder.payloadBytes(IOUtils.toByteArray(inputStream));
            }
        }
        return builder.build();
    }

    private Map<String, Object> convertHeaders(final Map<String, Collection<String>> headerMap) {
        Map<String, Object> headers = new HashMap<>();
        if (MapUtils.isEmpty(headerMap)) {
            return headers;
        }
        // Each header keeps only its first non-null, non-empty value, or "" when there is none:
        // Content-Type ["", "text/plain"] becomes "text/plain". Mapping to "" also keeps
        // Collectors.toMap from failing on a null value.
        return headerMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream()
                .filter(value -> value != null && !value.isEmpty()).findFirst().orElse("")));
    }
}
