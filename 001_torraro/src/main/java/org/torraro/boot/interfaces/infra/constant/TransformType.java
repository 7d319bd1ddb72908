/*
 * Names read as source format _TO_ target format. TEXT appears only as a source.
 */
package org.torraro.boot.interfaces.infra.constant;

/**
 *
 *
 * 概述 转换类型
 *
 *
 */
public enum TransformType {
    REST_TO_REST,
    REST_TO_SOAP,
    SOAP_TO_REST,
    SOAP_TO_SOAP,
    TEXT_TO_REST,
    TEXT_TO_SOAP
}
