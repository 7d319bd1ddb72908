/*
 * Groups the SDK's constants; Flag.YES is the Integer value 1.
 */
package org.torraro.integration.sdk.constant;

/**
 * SDK常量
 */
public interface Constant {

    /**
     * 标识
     */
    interface Flag {
        Integer YES = 1;
    }
}
