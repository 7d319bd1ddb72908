/*
 * Writes an IdentityLinkedHashMap as one JSON object, where the map can hold several entries whose
 * keys are equal. Entries are first grouped by key equality in a plain HashMap. A key seen once
 * keeps its single value, and a repeated key gets a list that is written as a JSON array. Field
 * order follows HashMap iteration, not the map's insertion order.
 */
package org.torraro.boot.interfaces.sdk.base;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IdentityLinkedHashMapSerializer<K, V> extends JsonSerializer<IdentityLinkedHashMap<K, V>> {

    @Override
    public void serialize(IdentityLinkedHashMap<K, V> value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // Grouping uses equals/hashCode, so distinct key instances that are equal end up in one
        // field.
        Map<K, Object> valueMap = new HashMap<>(16);
        jsonGenerator.writeStartObject();
        // values sharing a key are collected into a list and written as an array
        value.forEach((k, v) -> {
            Object existValue = valueMap.get(k);
            // A null value counts as absent here, so a later value for the same key replaces it
            // instead of forming a list.
            if (Objects.nonNull(existValue)) {
                if (existValue instanceof List) {
                    // A third value for key "a" turns [v1, v2] into a new list [v1, v2, v3], which
                    // replaces the old one in the map.
                    List<Object> merged = new ArrayList<>((List<?>) existValue);
                    merged.add(v);
                    valueMap.put(k, merged);
                } else {
                    List<V> valueList = new ArrayList<>();
                    valueList.add((V) existValue);
                    valueList.add(v);
                    valueMap.put(k, valueList);
                }
            } else {
                valueMap.put(k, v);
            }
        });
        for (Map.Entry<K, Object> entry : valueMap.entrySet()) {
            // Field names come from the key's toString(), so a null key would fail here.
            jsonGenerator.writeFieldName(entry.getKey().toString());
            if (entry.getValue() instanceof List) {
                jsonGenerator.writeStartArray();
                for (V item : (List<V>) entry.getValue()) {
                    jsonGenerator.writeObject(item);
                }
                jsonGenerator.writeEndArray();
            } else {
                jsonGenerator.writeObject(entry.getValue());
            }
        }
        jsonGenerator.writeEndObject();
    }
}
