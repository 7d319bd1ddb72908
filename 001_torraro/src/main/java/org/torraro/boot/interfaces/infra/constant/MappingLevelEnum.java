package org.torraro.boot.interfaces.infra.constant;

import java.util.function.Consumer;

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
}
