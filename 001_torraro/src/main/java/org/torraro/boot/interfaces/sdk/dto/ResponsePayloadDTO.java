/*
 * Response carrier built either from an HttpStatus or from an SDK ResponseData through
 * convertResponseDataToDTO, which copies fields one by one. The status is held as text and
 * getStatusCode turns it back into an HttpStatus, so any string can be stored. The hand-written
 * setStatus returns this for chaining, and Lombok then generates no setter of its own for status.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.http.HttpStatus;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.interfaces.oauth.api.dto.InterfaceContextDTO;

/**
 * 接口调用响应数据
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponsePayloadDTO {

    /**
     * 响应状态码文本，如 "200"
     */
    private String status;
    private String message;
    /**
     * 响应报文
     */
    private String payload;
    /**
     * 文件响应的内容
     */
    private byte[] payloadBytes;
    private String fileName;
    /**
     * 响应对象
     */
    private Object body;
    private String mediaType;
    /**
     * 返回给调用方的响应头
     */
    private Map<String, Object> targetResponseHeaders;
    private String invokeKey;
    private String traceKey;
    private String batchNum;
    private InterfaceContextDTO interfaceContext;

    public ResponsePayloadDTO(HttpStatus statusCode) {
        // Stores the numeric code as text, e.g. HttpStatus.NOT_FOUND becomes "404".
        this.status = String.valueOf(statusCode.value());
    }

    public ResponsePayloadDTO setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * The status the status text names. A response without status text, such as a file download,
     * counts as 200; text that names no HTTP status as 500.
     */
    public HttpStatus getStatusCode() {
        if (StringUtils.isBlank(status)) {
            return HttpStatus.OK;
        }
        // The trimmed text is parsed with -1 as fallback: " 404 " resolves to NOT_FOUND, while
        // "abc" gives -1, which resolve maps to null.
        HttpStatus resolved = HttpStatus.resolve(NumberUtils.toInt(status.trim(), -1));
        return resolved == null ? HttpStatus.INTERNAL_SERVER_ERROR : resolved;
    }

    /**
     * 将调用结果转换为响应数据
     *
     * @param responseData 调用结果
     * @return 响应数据
     */
    public static ResponsePayloadDTO convertResponseDataToDTO(ResponseData<?> responseData) {
        ResponsePayloadDTO responsePayloadDTO = new ResponsePayloadDTO();
        if (responseData == null) {
            // A null result gives a DTO with every field null, which getStatusCode reads as 200.
            return responsePayloadDTO;
        }
        responsePayloadDTO.setStatus(responseData.getStatus());
        responsePayloadDTO.setMessage(responseData.getMessage());
        // Any payload object is stored as its toString text; null stays null rather than becoming
        // "null".
        responsePayloadDTO.setPayload(responseData.getPayload() == null ? null : Objects.toString(responseData.getPayload()));
        responsePayloadDTO.setPayloadBytes(responseData.getPayloadBytes());
        responsePayloadDTO.setFileName(responseData.getFileName());
        responsePayloadDTO.setBody(responseData.getBody());
        // With no content type, mediaType stays null.
        if (responseData.getContentType() != null) {
            responsePayloadDTO.setMediaType(responseData.getContentType().toString());
        }
        if (responseData.getHeaders() != null) {
            // Headers go into a new map, so later edits to the DTO's map do not reach the
            // ResponseData's map.
            responsePayloadDTO.setTargetResponseHeaders(new LinkedHashMap<>(responseData.getHeaders()));
        }
        return responsePayloadDTO;
    }
}
