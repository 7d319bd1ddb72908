package org.torraro.boot.modeler.executor.helper;

/**
 * Stand-in for the modeler executor's switch of field encryption for the current thread; on unless closed. While it
 * is on, the business-object store decrypts the encrypted values it is given.
 */
public final class ExecutorEncryptHelper {

    private static final ThreadLocal<Boolean> CLOSED = new ThreadLocal<>();

    private ExecutorEncryptHelper() {
    }

    public static void close() {
        CLOSED.set(Boolean.TRUE);
    }

    public static void open() {
        CLOSED.remove();
    }

    public static boolean isOpen() {
        return !Boolean.TRUE.equals(CLOSED.get());
    }
}
