package org.torraro.boot.customize.util;

/**
 * 用于控制是否将用户的参数值转换
 *
 */
public enum  CuszParamTransferMode {

    /**
     * 转换工具条中的参数值
     */
    ONLY_SEARCH_BAR,
    /**
     * 转换所有自定义单元参数
     */
    ALL,
    /**
     * 不转换工具条， 转换其他
     */
    EXCLUDE_SEARCH_BAR;

}
