/*
 * Decides from a response DTO whether an interface call succeeded, and whether its text payload
 * can be parsed.
 */
package org.torraro.boot.interfaces.sdk.util;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 * 响应结果工具
 */
public class ResponseUtil {

    private ResponseUtil() {
    }

    /**
     * 调用是否成功: 状态为2xx; 文件响应不带状态, 有文件内容即成功
     */
    public static boolean checkInvokeSuccess(ResponsePayloadDTO responsePayloadDTO) {
        if (responsePayloadDTO == null) {
            return false;
        }
        // With no status text, success rests only on file bytes being present, so a text response
        // without a status counts as failed.
        if (StringUtils.isBlank(responsePayloadDTO.getStatus())) {
            return responsePayloadDTO.getPayloadBytes() != null;
        }
        return responsePayloadDTO.getStatusCode().is2xxSuccessful();
    }

    /**
     * 响应报文是否可解析: 调用成功, 非文件, 且有文本报文
     */
    public static boolean checkPayloadResolvable(ResponsePayloadDTO responsePayloadDTO) {
        // A response with file bytes is never resolvable, even when the call succeeded.
        return checkInvokeSuccess(responsePayloadDTO)
                && responsePayloadDTO.getPayloadBytes() == null
                && StringUtils.isNotBlank(responsePayloadDTO.getPayload());
    }
}
