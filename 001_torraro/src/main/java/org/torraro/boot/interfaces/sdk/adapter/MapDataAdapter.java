/*
 * Converts between a String-to-String map and a list-based holder that JAXB can bind, so that a
 * map can be written to XML as a sequence of entries, each with its key as an attribute and its
 * value as text content. unmarshal and marshal are mirror images of each other, and each reads the
 * debug flag once per call so the entry and exit log lines are either both written or both
 * skipped.
 */
package org.torraro.boot.interfaces.sdk.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Map数据适配器
 */
@SuppressWarnings("DuplicatedCode")
public class MapDataAdapter extends XmlAdapter<MapDataAdapter.MapData, Map<String, String>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapDataAdapter.class);

    @Override
    public Map<String, String> unmarshal(MapData v) {
        boolean debugEnabled = LOGGER.isDebugEnabled();
        if (debugEnabled) {
            LOGGER.debug("enter unmarshal with parameter: [{}].", v);
        }
        Map<String, String> dataMap = new HashMap<>();
        // A null holder yields an empty map, never null; with duplicate keys the later entry
        // overwrites the earlier one, so entries a=1 then a=2 give {a=2}.
        if (v != null) {
            v.dataEntryList.forEach(entry -> dataMap.put(entry.getKey(), entry.getValue()));
        }
        if (debugEnabled) {
            LOGGER.debug("exit unmarshal with result: [{}].", dataMap);
        }
        return dataMap;
    }

    @Override
    public MapData marshal(Map<String, String> v) {
        boolean debugEnabled = LOGGER.isDebugEnabled();
        if (debugEnabled) {
            LOGGER.debug("enter marshal with parameter: [{}].", v);
        }
        MapData mapData = new MapData();
        // A null or empty map produces a holder with an empty entry list; otherwise entries follow
        // the map's own iteration order, which for a HashMap is not insertion order.
        if (!CollectionUtils.isEmpty(v)) {
            v.forEach((key, value) -> mapData.dataEntryList.add(new DataEntry(key, value)));
        }
        if (debugEnabled) {
            LOGGER.debug("exit marshal with result: [{}].", mapData);
        }
        return mapData;
    }

    static class MapData {
        /**
         * Starts as an empty list so that marshal can add entries to a freshly built holder
         * without a null check.
         */
        private List<DataEntry> dataEntryList = new ArrayList<>();

        public MapData() {
        }

        public MapData(List<DataEntry> dataEntryList) {
            this.dataEntryList = dataEntryList;
        }

        public List<DataEntry> getDataEntryList() {
            return dataEntryList;
        }

        public MapData setDataEntryList(List<DataEntry> dataEntryList) {
            this.dataEntryList = dataEntryList;
            return this;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("dataEntryList", dataEntryList)
                    .toString();
        }
    }

    /**
     * FIELD access binds the private fields directly, so JAXB does not treat the fluent setters,
     * which return this instead of void, as bean properties.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    static class DataEntry {
        @XmlAttribute
        private String key;
        @XmlValue
        private String value;

        public DataEntry() {
        }

        public DataEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public DataEntry setKey(String key) {
            this.key = key;
            return this;
        }

        public String getValue() {
            return value;
        }

        public DataEntry setValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("key", key)
                    .append("value", value)
                    .toString();
        }
    }
}
