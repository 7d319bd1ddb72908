/*
 * Pairs each packet format with a parse step and a serialize step. REST turns JSON text into a map
 * and writes compact JSON back. SOAP does the same with XML text.
 */
package org.torraro.boot.interfaces.infra.constant;

import com.github.underscore.lodash.CustomU;
import com.github.underscore.lodash.CustomXml;
import com.github.underscore.lodash.Json;
import com.github.underscore.lodash.U;

import java.util.Map;

/**
 *
 *
 * 概述 接口转换数据类型
 *
 *
 */
public enum  CastDataType implements DataPacketAssemble {
    /**
     * Rest接口类型
     */
    REST {
        @Override
        public Map<String, Object> destructure(String content) {
            // Parses the whole JSON text into a map of nested values.
            return U.fromJsonMap(content);
        }

        @Override
        public String restructure(Map<String, Object> content) {
            return Json.toJson(content, Json.JsonStringBuilder.Step.COMPACT);
        }
    },

    /**
     * SOAP接口类型
     */
    SOAP {
        @Override
        public Map<String, Object> destructure(String content) {
            return CustomU.fromXmlMap(content);
        }

        @Override
        public String restructure(Map<String, Object> content) {
            // Writes compact XML with no indentation.
            return CustomXml.toXml(content, CustomXml.XmlStringBuilder.Step.COMPACT);
        }
    },
}
