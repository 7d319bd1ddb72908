/*
 * Maps each relation type to a handler name string, which getService returns. Several types share
 * a handler: REVERSE_LINK and MASTER_SLAVE both give MasterSlaveRelHandler, LINK and SLAVE_MASTER
 * both give LinkRelHandler, and all four REL_ types give AssociateRelHandler.
 */
package org.torraro.boot.customize.modeler.dto;

import io.pelnetro.core.exception.CommonException;

public enum BusinessObjectRelationType {
    MASTER("MasterRelHandler"),
    LINK("LinkRelHandler"),
    REVERSE_LINK("MasterSlaveRelHandler"),
    MASTER_SLAVE("MasterSlaveRelHandler"),
    SLAVE_MASTER("LinkRelHandler"),
    REL_LINK("AssociateRelHandler"),
    REL_REVERSE_LINK("AssociateRelHandler"),
    REL_SLAVE_MASTER("AssociateRelHandler"),
    REL_MASTER_SLAVE("AssociateRelHandler");

    private String service;

    BusinessObjectRelationType(String service) {
        this.service = service;
    }

    public String getService() {
        return this.service;
    }

    /**
     * Returns the constant's name, so MASTER.getValue() equals "MASTER".
     */
    public String getValue() {
        return this.name();

    }

    /**
     * 通过name获取常量枚举对象
     *
     * @param name 枚举常量name
     */
    public static BusinessObjectRelationType getByName(final String name) {
        // Scans the constants in declaration order and ignores case, so "rel_link" returns
        // REL_LINK. A null or unknown name matches nothing and throws
        // CommonException("error.data_invalid").
        for (BusinessObjectRelationType constants : values()) {
            if (constants.name().equalsIgnoreCase(name)) {
                return constants;
            }
        }
        throw new CommonException("error.data_invalid");
    }
}
