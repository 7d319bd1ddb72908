package org.torraro.boot.interfaces.sdk.context;

import java.util.Map;

/**
 * 接口上下文附加信息初始化器, 实现为Spring bean即生效
 */
public interface ExtraContextInitializer {

    /**
     * 向附加信息中写入内容
     *
     * @param extraContext 附加信息
     */
    void initialize(Map<String, Object> extraContext);
}
