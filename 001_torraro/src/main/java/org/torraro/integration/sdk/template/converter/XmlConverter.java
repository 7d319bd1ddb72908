package org.torraro.integration.sdk.template.converter;

/**
 * <p>
 * XML转换器
 * </p>
 */
public interface XmlConverter extends Converter {
}
