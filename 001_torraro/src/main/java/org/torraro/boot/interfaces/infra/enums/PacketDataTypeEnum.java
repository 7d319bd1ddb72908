/*
 * Gives each packet format two pairs of operations. destructure and restructure turn packet text
 * into a nested map and back. convertToTypedValue and convertByTypedValue wrap text in a Mule
 * TypedValue with a declared media type and read it back as a string. The formats differ only in
 * parser, serializer and declared type, and every constant reads payloads back through one shared
 * helper.
 */
package org.torraro.boot.interfaces.infra.enums;

import com.github.underscore.lodash.CustomU;
import com.github.underscore.lodash.CustomXml;
import com.github.underscore.lodash.Json;
import com.github.underscore.lodash.U;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.CursorProvider;
import org.mule.runtime.core.api.util.IOUtils;

/**
 * 报文数据类型转换处理（语义处理）
 * 1、统一所有数据类型的传输格式固定为最终传输值内容为字符串（期望Map值时进行反序列化即可）
 * 2、根据类型设置对应的报文转换方式
 * 3、其Map结构是一层层的data/head/body等，最终结构化包含完整消息内容
 */
public enum PacketDataTypeEnum implements PacketAssembler, PacketConverter {
  REST {
    @Override
    public Map<String, Object> destructure(String content) {
      return U.fromJsonMap(content);
    }

    @Override
    public String restructure(Map<String, Object> content) {
      // A map whose only key is "value", holding a List, is treated as a wrapped array:
      // {"value":[1,2]} is written as [1,2] rather than {"value":[1,2]}.
      boolean isListMap = content.size() == 1 && content.containsKey("value") && content.get("value") instanceof List;
      List<?> list = isListMap ? (List<?>) content.get("value") : null;
      return isListMap ? Json.toJson(list, Json.JsonStringBuilder.Step.COMPACT) : Json.toJson(content, Json.JsonStringBuilder.Step.COMPACT);
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      // String.valueOf turns null content into the text "null", so the wrapped value itself is
      // never null.
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.JSON_STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  },
  /**
   * Parses and writes XML as SOAP does, but declares the wrapped text as a JSON string.
   */
  REST_SOAP {
    @Override
    public Map<String, Object> destructure(String content) {
      return CustomU.fromXmlMap(content);
    }

    @Override
    public String restructure(Map<String, Object> content) {
      return CustomXml.toXml(content, CustomXml.XmlStringBuilder.Step.COMPACT);
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.JSON_STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  },
  SOAP {
    @Override
    public Map<String, Object> destructure(String content) {
      return CustomU.fromXmlMap(content);
    }

    @Override
    public String restructure(Map<String, Object> content) {
      return CustomXml.toXml(content, CustomXml.XmlStringBuilder.Step.COMPACT);
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.XML_STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  },
  /**
   * Parses and writes JSON, but declares the wrapped text as an XML string.
   */
  SOAP_REST {
    @Override
    public Map<String, Object> destructure(String content) {
      return U.fromJsonMap(content);
    }

    @Override
    public String restructure(Map<String, Object> content) {
      return Json.toJson(content, Json.JsonStringBuilder.Step.COMPACT);
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.XML_STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  },
  TEXT_REST{
    @Override
    public Map<String, Object> destructure(String content) {
      // Plain text has no structure to parse, so a new empty map is returned whatever the content.
      return new HashMap<>();
    }

    @Override
    public String restructure(Map<String, Object> content) {
      // Uses Map.toString, so a map holding a=1 comes out as "{a=1}", not as JSON or XML.
      return content.toString();
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  },
  TEXT_SOAP {
    @Override
    public Map<String, Object> destructure(String content) {
      return new HashMap<>();
    }

    @Override
    public String restructure(Map<String, Object> content) {
      return content.toString();
    }

    @Override
    public TypedValue<String> convertToTypedValue(String content) {
      return new TypedValue<>(String.valueOf(content), org.mule.runtime.api.metadata.DataType.STRING);
    }

    @Override
    public String convertByTypedValue(TypedValue<String> content) {
      return getTypedValueStringValue(content);
    }
  };

  /**
   * Turns any TypedValue payload into a string; every constant's convertByTypedValue delegates
   * here.
   */
  private static String getTypedValueStringValue(TypedValue<?> typedValue) {
    Object value = typedValue.getValue();
    if (value instanceof CursorProvider) {
      // A streamed payload is opened as a cursor first, so the InputStream branch below can read
      // it.
      value = ((CursorProvider) value).openCursor();
    }
    String textToShow;
    if (value instanceof InputStream) {
      // Reads the whole stream into one string; any payload that is not a stream falls back to its
      // toString.
      textToShow = IOUtils.toString((InputStream) value);
    } else {
      textToShow = value.toString();
    }
    return textToShow;
  }
}
