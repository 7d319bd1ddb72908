package org.mule.runtime.core.internal.metadata;

import org.mule.runtime.api.metadata.AbstractDataTypeBuilderFactory;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.DataTypeBuilder;

/**
 * Stand-in for the runtime's data type builder factory, which mule-api loads through ServiceLoader to build its
 * {@link DataType} constants and every {@code DataType.builder()}.
 */
public class SimpleDataTypeBuilderFactory extends AbstractDataTypeBuilderFactory {

    @Override
    protected DataTypeBuilder create() {
        return new SimpleDataTypeBuilder();
    }

    @Override
    protected DataTypeBuilder create(DataType dataType) {
        return new SimpleDataTypeBuilder(dataType);
    }
}
