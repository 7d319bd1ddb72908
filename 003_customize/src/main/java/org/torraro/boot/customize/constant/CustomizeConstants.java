package org.torraro.boot.customize.constant;

/**
 * 定制化常量
 */
public interface CustomizeConstants {

    /**
     * Flags of unit fields; -1 means not set.
     */
    interface Flag {
        Integer ENABLED_FLAG_Y = 1;
        Integer ENABLED_FLAG_N = 0;
        Integer ENABLED_FLAG_DEFAULT = -1;
    }

    /**
     * How a search-bar condition joins the where clause: as it is, or negated.
     */
    interface WhereType {
        Integer DEFAULT = 0;
        Integer NEGATE = 1;
    }
}
