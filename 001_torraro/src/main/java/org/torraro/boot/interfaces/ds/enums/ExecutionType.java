package org.torraro.boot.interfaces.ds.enums;

/**
 * Keys the builder registry, which holds at most one builder per constant.
 */
public enum ExecutionType {
    SELECT, UPDATE, INSERT, DELETE
}
