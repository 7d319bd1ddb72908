/*
 * Mutable request carrier for an interface call: text payload, four parameter maps, uploaded
 * files, extra attributes per service category and the wanted response type. Fields marked
 * JsonIgnore, the files and the response types, are dropped when the object is written as JSON, so
 * they exist only in memory. selfClone copies every map into a new map of a matching kind, so the
 * copy can be edited alone.
 */
package org.torraro.boot.interfaces.sdk.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import lombok.Data;

import org.springframework.beans.BeanUtils;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.multipart.MultipartFile;
import org.torraro.boot.interfaces.sdk.base.IdentityLinkedHashMap;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;

/**
 * 接口调用请求数据
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPayloadDTO {

    /**
     * 请求报文
     */
    private String payload;
    /**
     * 请求方式，如 GET、POST
     */
    private String requestMethod;
    /**
     * 请求报文类型，如 application/json
     */
    private String mediaType;
    private Map<String, String> headerParamMap;
    private Map<String, String> pathVariableMap;
    private Map<String, String> requestParamMap;
    private Map<String, String> bodyParamMap;
    @JsonIgnore
    private Map<String, MultipartFile> multipartFileMap;
    @JsonIgnore
    private Map<String, LinkedList<MultipartFile>> multipartFileLinkedListMap;
    /**
     * 按服务类别存放的附加参数，如 DS 的 dsExecType
     */
    private Map<ServiceCategory, Map<String, Object>> extraAttributes;
    /**
     * 响应报文需要转换成的类型
     */
    @JsonIgnore
    private Class<?> responseType;
    @JsonIgnore
    private ParameterizedTypeReference<?> parameterizedResponseType;
    /**
     * 业务键值，JSON对象文本
     */
    private String invokeKeyValue;

    /**
     * Copies this request so that changing the copy's fields or maps leaves this one as it is. The
     * map values (files, attribute maps) are shared.
     */
    public RequestPayloadDTO selfClone() {
        RequestPayloadDTO copy = new RequestPayloadDTO();
        // Copies every property first, the maps by reference; the lines below then replace each
        // map with its own copy.
        BeanUtils.copyProperties(this, copy);
        copy.setHeaderParamMap(copyMap(headerParamMap));
        copy.setPathVariableMap(copyMap(pathVariableMap));
        copy.setRequestParamMap(copyMap(requestParamMap));
        copy.setBodyParamMap(copyMap(bodyParamMap));
        copy.setMultipartFileMap(copyMap(multipartFileMap));
        copy.setMultipartFileLinkedListMap(copyMap(multipartFileLinkedListMap));
        copy.setExtraAttributes(copyMap(extraAttributes));
        return copy;
    }

    /**
     * Identity maps stay identity maps, so repeated keys are kept.
     */
    private static <K, V> Map<K, V> copyMap(Map<K, V> map) {
        // A null map stays null in the copy instead of becoming empty.
        if (map == null) {
            return null;
        }
        Map<K, V> copy;
        if (map instanceof IdentityHashMap) {
            copy = new IdentityHashMap<>();
        } else if (map instanceof IdentityLinkedHashMap) {
            copy = new IdentityLinkedHashMap<>();
        } else {
            // Any other map, e.g. a HashMap or TreeMap, becomes a LinkedHashMap in the source's
            // iteration order; a TreeMap's comparator is not carried over.
            copy = new LinkedHashMap<>();
        }
        // For an IdentityLinkedHashMap, putAll calls put for each entry, which compares keys by
        // identity, so two distinct "a" key instances stay two entries in the copy.
        copy.putAll(map);
        return copy;
    }
}
