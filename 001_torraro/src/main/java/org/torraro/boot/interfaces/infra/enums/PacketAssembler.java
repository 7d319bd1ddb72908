package org.torraro.boot.interfaces.infra.enums;

import java.util.Map;

/**
 * 报文语义处理器（定义不同报文数据类型的解析）
 * 1、将报文整体解构为Map
 * 2、其Map结构是一层层的data/head/body等，再对其结构化完整的传输报文
 */
public interface PacketAssembler {

    /**
     * 根据不同报文数据类型进行解构
     *
     * @param content 报文内容
     * @return Map值
     */
    Map<String, Object> destructure(String content);

    /**
     * 根据不同报文数据类型进行结构化
     *
     * @param content Map值
     * @return 报文内容
     */
    String restructure(Map<String, Object> content);
}
