package org.mule.runtime.core.internal.metadata;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Objects;

import org.mule.runtime.api.metadata.CollectionDataType;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MapDataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.streaming.CursorProvider;

/**
 * Stand-in for the runtime's data type: a Java type and a media type; nested classes add the item type of a
 * collection and the key and value types of a map.
 */
public class SimpleDataType implements DataType {

    private static final long serialVersionUID = 1L;

    private final Class<?> type;
    private final MediaType mediaType;

    public SimpleDataType(Class<?> type, MediaType mediaType) {
        this.type = type;
        this.mediaType = mediaType;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public boolean isCompatibleWith(DataType dataType) {
        return dataType.getType().isAssignableFrom(type) && dataType.getMediaType().matches(mediaType);
    }

    @Override
    public boolean isStreamType() {
        return InputStream.class.isAssignableFrom(type) || Iterator.class.isAssignableFrom(type)
                || CursorProvider.class.isAssignableFrom(type);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SimpleDataType other = (SimpleDataType) o;
        return type.equals(other.type) && mediaType.equals(other.mediaType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, mediaType);
    }

    @Override
    public String toString() {
        return "DataType{type=" + type.getName() + ", mimeType='" + mediaType + "'}";
    }

    /**
     * A collection's data type.
     */
    public static class Collection extends SimpleDataType implements CollectionDataType {

        private static final long serialVersionUID = 1L;

        private final DataType itemType;

        public Collection(Class<?> type, MediaType mediaType, DataType itemType) {
            super(type, mediaType);
            this.itemType = itemType;
        }

        @Override
        public DataType getItemDataType() {
            return itemType;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && itemType.equals(((Collection) o).itemType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), itemType);
        }
    }

    /**
     * A map's data type.
     */
    public static class Map extends SimpleDataType implements MapDataType {

        private static final long serialVersionUID = 1L;

        private final DataType keyType;
        private final DataType valueType;

        public Map(Class<?> type, MediaType mediaType, DataType keyType, DataType valueType) {
            super(type, mediaType);
            this.keyType = keyType;
            this.valueType = valueType;
        }

        @Override
        public DataType getKeyDataType() {
            return keyType;
        }

        @Override
        public DataType getValueDataType() {
            return valueType;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && keyType.equals(((Map) o).keyType) && valueType.equals(((Map) o).valueType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), keyType, valueType);
        }
    }
}
