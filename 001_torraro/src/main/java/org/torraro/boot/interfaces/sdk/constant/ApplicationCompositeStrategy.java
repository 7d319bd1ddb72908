package org.torraro.boot.interfaces.sdk.constant;

/**
 * 组合接口应用实例的调用策略，即 ApplicationDTO.composePolicy 的取值
 */
public enum ApplicationCompositeStrategy {
    /**
     * 按权重
     */
    WEIGHT,
    /**
     * 轮询
     */
    ROUND_ROBIN,
    /**
     * 广播，调用全部实例并合并结果
     */
    FANOUT
}
