/*
 * Marker subtype of Converter for JSON payloads, adding no methods.
 */
package org.torraro.integration.sdk.template.converter;

public interface JsonConverter extends Converter {
}
