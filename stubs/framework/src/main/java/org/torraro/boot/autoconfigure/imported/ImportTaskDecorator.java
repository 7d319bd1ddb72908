package org.torraro.boot.autoconfigure.imported;

/**
 * Stand-in for the import framework's decorator of the tasks it hands to its import threads, applied by order.
 */
public interface ImportTaskDecorator {

    int order();

    Runnable decorate(Runnable runnable);
}
