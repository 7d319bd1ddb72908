package org.torraro.boot.interfaces.infra.constant;

import java.util.Map;

/**
 *
 *
 * 概述 接口转换数据类型
 *
 *
 */
public interface DataPacketAssemble {

    /**
     * 数据包解构
     *
     * @param content 数据包体
     * @return 数据Map
     */
    public Map<String, Object> destructure(String content);

    /**
     * 数据包重构
     *
     * @param content 数据Map
     * @return 数据包体
     */
    public String restructure(Map<String, Object> content);
}
