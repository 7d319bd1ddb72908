package org.torraro.boot.interfaces.infra.constant;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;

import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.dto.ResponsePayloadDTO;

/**
 *
 *
 * 概述 接口数据转换层级处理枚举
 *
 *
 */
public enum MappingLevelEnum implements DataPacketExtractor {

    /**
     * 请求层映射处理
     */
    REQUEST() {
        @Override
        public String extractPayload(Object payloadDto) {
            // Unchecked cast: REQUEST needs a RequestPayloadDTO and RESPONSE a ResponsePayloadDTO,
            // otherwise ClassCastException.
            return ((RequestPayloadDTO) payloadDto).getPayload();
        }

        @Override
        public Consumer<String> extractPayloadSetter(Object payloadDto) {
            // The setter is bound to this DTO instance, so calling it later writes into that same
            // object.
            return ((RequestPayloadDTO) payloadDto)::setPayload;
        }
    },

    /**
     * 响应层映射处理
     */
    RESPONSE() {
        @Override
        public String extractPayload(Object payloadDto) {
            return ((ResponsePayloadDTO) payloadDto).getPayload();
        }

        @Override
        public Consumer<String> extractPayloadSetter(Object payloadDto) {
            return ((ResponsePayloadDTO) payloadDto)::setPayload;
        }
    },
    ;

    /**
     * Payload setter for the result of a transform of the given TransformType name (null for
     * none). When the transform changes the packet format, for example SOAP_TO_REST, the DTO's
     * media type follows the new format: REST gives application/json, SOAP text/xml.
     */
    public Consumer<String> extractPayloadSetter(Object payloadDto, String transformType) {
        Consumer<String> payloadSetter = extractPayloadSetter(payloadDto);
        String[] formats = StringUtils.splitByWholeSeparator(transformType, "_TO_");
        if (formats == null || formats.length != 2 || formats[0].equals(formats[1])) {
            return payloadSetter;
        }
        String mediaType = "SOAP".equals(formats[1]) ? MediaType.TEXT_XML_VALUE : MediaType.APPLICATION_JSON_VALUE;
        return payload -> {
            payloadSetter.accept(payload);
            if (payloadDto instanceof RequestPayloadDTO) {
                ((RequestPayloadDTO) payloadDto).setMediaType(mediaType);
            } else {
                ((ResponsePayloadDTO) payloadDto).setMediaType(mediaType);
            }
        };
    }
}
