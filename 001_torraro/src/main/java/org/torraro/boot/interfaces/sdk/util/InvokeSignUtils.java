package org.torraro.boot.interfaces.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;

/**
 * 调用签名工具
 * <p>
 * The signature is the lower-case hex SHA-256 of: the query parameters, then the path variables,
 * then the body parameters, each sorted by name and written as {@code name=value&}, followed by
 * the payload text. Headers are left out since the signature travels in one.
 */
public class InvokeSignUtils {

    private InvokeSignUtils() {
    }

    public static String sign(RequestPayloadDTO requestPayloadDTO) {
        StringBuilder content = new StringBuilder();
        append(content, requestPayloadDTO.getRequestParamMap());
        append(content, requestPayloadDTO.getPathVariableMap());
        append(content, requestPayloadDTO.getBodyParamMap());
        if (requestPayloadDTO.getPayload() != null) {
            content.append(requestPayloadDTO.getPayload());
        }
        return DigestUtils.sha256Hex(content.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void append(StringBuilder content, Map<String, String> params) {
        if (params == null) {
            return;
        }
        new TreeMap<>(params).forEach((k, v) -> content.append(k).append('=').append(v == null ? "" : v).append('&'));
    }
}
