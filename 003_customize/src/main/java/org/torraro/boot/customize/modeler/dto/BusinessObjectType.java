/*
 * Lists the two business object kinds, SINGLE and COMBINE, together with a name-based lookup.
 */
package org.torraro.boot.customize.modeler.dto;

import io.pelnetro.core.exception.CommonException;

public enum BusinessObjectType {
    SINGLE,
    COMBINE;

    public String getValue() {
        return this.name();
    }

    /**
     * 通过name获取常量枚举对象
     *
     * @param name 枚举常量name
     */
    public static BusinessObjectType getByName(final String name) {
        // Ignores case, so "combine" yields COMBINE. A null or unmatched name throws
        // CommonException("error.data_invalid").
        for (BusinessObjectType constants : values()) {
            if (constants.name().equalsIgnoreCase(name)) {
                return constants;
            }
        }
        throw new CommonException("error.data_invalid");
    }
}
