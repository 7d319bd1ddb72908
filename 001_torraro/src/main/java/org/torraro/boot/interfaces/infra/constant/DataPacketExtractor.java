package org.torraro.boot.interfaces.infra.constant;

import java.util.function.Consumer;

/**
 *
 *
 * 概述 接口数据转换核心引擎Runner获取数据Payload的接口
 *
 *
 */
public interface DataPacketExtractor {

    /**
     * get Data Packet Payload
     *
     * @return 获取数据包Payload
     * @param requestPayloadDto payload
     */
    public String extractPayload(Object requestPayloadDto);

    /**
     * 获取数据包通用写函数
     *
     * @param requestPayloadDto payload
     * @return 获取数据包Payload写函数
     */
    public Consumer<String> extractPayloadSetter(Object requestPayloadDto);
}
