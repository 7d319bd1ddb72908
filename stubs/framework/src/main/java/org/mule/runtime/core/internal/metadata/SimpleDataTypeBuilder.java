package org.mule.runtime.core.internal.metadata;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.mule.runtime.api.el.ExpressionFunction;
import org.mule.runtime.api.metadata.CollectionDataType;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.DataTypeBuilder;
import org.mule.runtime.api.metadata.DataTypeParamsBuilder;
import org.mule.runtime.api.metadata.MapDataType;
import org.mule.runtime.api.metadata.MediaType;

/**
 * Stand-in for the runtime's data type builder: a Java type with a media type (and charset), and for collections
 * their item type, for maps their key and value types. Function types are not supported.
 */
public class SimpleDataTypeBuilder implements DataTypeBuilder, DataTypeBuilder.DataTypeCollectionTypeBuilder,
        DataTypeBuilder.DataTypeMapTypeBuilder {

    private Class<?> type = Object.class;
    private MediaType mediaType = MediaType.ANY;
    private Charset charset;
    private DataType itemType;
    private DataType keyType;
    private DataType valueType;

    public SimpleDataTypeBuilder() {
    }

    public SimpleDataTypeBuilder(DataType dataType) {
        this.type = dataType.getType();
        this.mediaType = dataType.getMediaType();
        if (dataType instanceof CollectionDataType) {
            this.itemType = ((CollectionDataType) dataType).getItemDataType();
        }
        if (dataType instanceof MapDataType) {
            this.keyType = ((MapDataType) dataType).getKeyDataType();
            this.valueType = ((MapDataType) dataType).getValueDataType();
        }
    }

    @Override
    public DataTypeParamsBuilder type(Class<?> type) {
        this.type = type;
        return this;
    }

    @Override
    public DataTypeCollectionTypeBuilder streamType(Class<? extends Iterator> streamType) {
        return collection(streamType);
    }

    @Override
    public DataTypeCollectionTypeBuilder collectionType(Class<? extends Collection> collectionType) {
        return collection(collectionType);
    }

    @Override
    public DataTypeCollectionTypeBuilder asCollectionTypeBuilder() {
        return collection(type);
    }

    private DataTypeCollectionTypeBuilder collection(Class<?> collectionType) {
        this.type = collectionType;
        if (itemType == null) {
            itemType = new SimpleDataType(Object.class, MediaType.ANY);
        }
        return this;
    }

    @Override
    public DataTypeMapTypeBuilder mapType(Class<? extends Map> mapType) {
        this.type = mapType;
        return asMapTypeBuilder();
    }

    @Override
    public DataTypeMapTypeBuilder asMapTypeBuilder() {
        if (keyType == null) {
            keyType = new SimpleDataType(Object.class, MediaType.ANY);
            valueType = keyType;
        }
        return this;
    }

    @Override
    public DataTypeFunctionTypeBuilder functionType(Class<? extends ExpressionFunction> functionType) {
        throw new UnsupportedOperationException("function data types are not supported");
    }

    @Override
    public DataTypeFunctionTypeBuilder asFunctionTypeBuilder() {
        throw new UnsupportedOperationException("function data types are not supported");
    }

    @Override
    public DataTypeFunctionTypeBuilder fromFunction(ExpressionFunction function) {
        throw new UnsupportedOperationException("function data types are not supported");
    }

    @Override
    public DataTypeParamsBuilder fromObject(Object value) {
        return type(value == null ? Object.class : value.getClass());
    }

    @Override
    public DataTypeCollectionTypeBuilder itemType(Class<?> itemClass) {
        itemType = new SimpleDataType(itemClass, itemType.getMediaType());
        return this;
    }

    @Override
    public DataTypeCollectionTypeBuilder itemMediaType(String itemMediaType) {
        return itemMediaType(MediaType.parse(itemMediaType));
    }

    @Override
    public DataTypeCollectionTypeBuilder itemMediaType(MediaType itemMediaType) {
        itemType = new SimpleDataType(itemType.getType(), itemMediaType);
        return this;
    }

    @Override
    public DataTypeMapTypeBuilder keyType(Class<?> keyClass) {
        keyType = new SimpleDataType(keyClass, keyType.getMediaType());
        return this;
    }

    @Override
    public DataTypeMapTypeBuilder keyMediaType(String keyMediaType) {
        return keyMediaType(MediaType.parse(keyMediaType));
    }

    @Override
    public DataTypeMapTypeBuilder keyMediaType(MediaType keyMediaType) {
        keyType = new SimpleDataType(keyType.getType(), keyMediaType);
        return this;
    }

    @Override
    public DataTypeMapTypeBuilder valueType(Class<?> valueClass) {
        valueType = new SimpleDataType(valueClass, valueType.getMediaType());
        return this;
    }

    @Override
    public DataTypeMapTypeBuilder valueMediaType(String valueMediaType) {
        return valueMediaType(MediaType.parse(valueMediaType));
    }

    @Override
    public DataTypeMapTypeBuilder valueMediaType(MediaType valueMediaType) {
        valueType = new SimpleDataType(valueType.getType(), valueMediaType);
        return this;
    }

    @Override
    public DataTypeParamsBuilder mediaType(String mediaType) {
        return mediaType(MediaType.parse(mediaType));
    }

    @Override
    public DataTypeParamsBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public DataTypeParamsBuilder charset(String charset) {
        return charset(Charset.forName(charset));
    }

    @Override
    public DataTypeParamsBuilder charset(Charset charset) {
        this.charset = charset;
        return this;
    }

    @Override
    public DataType build() {
        MediaType built = charset == null ? mediaType : mediaType.withCharset(charset);
        if (itemType != null) {
            return new SimpleDataType.Collection(type, built, itemType);
        }
        if (keyType != null) {
            return new SimpleDataType.Map(type, built, keyType, valueType);
        }
        return new SimpleDataType(type, built);
    }
}
