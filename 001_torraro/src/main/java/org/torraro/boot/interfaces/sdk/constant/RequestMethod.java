package org.torraro.boot.interfaces.sdk.constant;

/**
 * 接口请求方式。An interface whose request method contains CONTEXT skips packet mapping.
 */
public enum RequestMethod {
    /**
     * 上下文方式
     */
    CONTEXT
}
