package org.torraro.boot.api.customize.agent;

import java.lang.instrument.Instrumentation;

/**
 * Holds the Instrumentation that HotSwapAgent hands to the application at start or attach.
 *
 */
public class HotSwapClient {

    private static volatile Instrumentation instrumentation;

    private HotSwapClient() {
    }

    public static void setInstrumentation(Instrumentation inst) {
        instrumentation = inst;
    }

    public static Instrumentation getInstrumentation() {
        return instrumentation;
    }
}
