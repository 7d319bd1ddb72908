package org.torraro.boot.interfaces.ds.enums;

/**
 * Keys the builder registry, which holds at most one builder per constant. BATCH_INSERT has none of its own: its rows
 * are built by the INSERT builder.
 */
public enum ExecutionType {
    SELECT, UPDATE, INSERT, BATCH_INSERT, DELETE
}
