package org.torraro.boot.interfaces.sdk.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Map in insertion order whose put tells keys apart by identity, like IdentityHashMap, so one
 * parameter name may occur several times (a=1&amp;a=2) when each occurrence is its own String
 * instance. get, containsKey and remove take the identical key first and otherwise the first
 * equal one.
 */
@JsonSerialize(using = IdentityLinkedHashMapSerializer.class)
public class IdentityLinkedHashMap<K, V> extends AbstractMap<K, V> {

    private final List<Map.Entry<K, V>> entries = new ArrayList<>();

    @Override
    public V put(K key, V value) {
        for (Map.Entry<K, V> entry : entries) {
            if (entry.getKey() == key) {
                return entry.setValue(value);
            }
        }
        entries.add(new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public V get(Object key) {
        Map.Entry<K, V> entry = find(key);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public boolean containsKey(Object key) {
        return find(key) != null;
    }

    @Override
    public V remove(Object key) {
        Map.Entry<K, V> entry = find(key);
        if (entry == null) {
            return null;
        }
        entries.removeIf(e -> e == entry);
        return entry.getValue();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return entries.iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }

    private Map.Entry<K, V> find(Object key) {
        Map.Entry<K, V> equal = null;
        for (Map.Entry<K, V> entry : entries) {
            if (entry.getKey() == key) {
                return entry;
            }
            if (equal == null && Objects.equals(entry.getKey(), key)) {
                equal = entry;
            }
        }
        return equal;
    }
}
