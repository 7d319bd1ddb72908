package org.torraro.core.base;

/**
 * Stand-in for the framework's shared constants.
 */
public interface BaseConstants {

    Long DEFAULT_TENANT_ID = 0L;

    interface Flag {
        Integer YES = 1;
        Integer NO = 0;
    }
}
