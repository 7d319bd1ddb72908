package org.torraro.boot.interfaces.infra.enums;

/**
 * 定义String转换为Object的接口方法
 */
public interface StringValueConverter {
    /**
     * 字符串转换为Object具体值类型的方法
     *
     * @param value 字符串值
     * @return Object值
     */
    Object convertToObjectValue(String value);
}
