/*
 * Starts a child JVM with the built agent jar and checks that the agent and the client expose one
 * and the same Instrumentation instance.
 */
package org.torraro.boot.api.customize.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.jupiter.api.Test;

/**
 * Starts a child JVM with -javaagent:the built agent jar and checks that the agent and the client share one
 * Instrumentation.
 */
class HotSwapAgentIT {

    /**
     * Runs in the child JVM; prints true only when the agent's Instrumentation is non-null and
     * identical to the client's.
     */
    public static void main(String[] args) {
        System.out.print(HotSwapAgent.getInstrumentation() != null
                && HotSwapAgent.getInstrumentation() == HotSwapClient.getInstrumentation());
    }

    @Test
    void premainHandsInstrumentationToClient() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Reuses this JVM's java binary and class path so the child can load this class; the
        // agent.jar property must be set.
        Process process = new ProcessBuilder(java, "-javaagent:" + System.getProperty("agent.jar"),
                "-cp", System.getProperty("java.class.path"), HotSwapAgentIT.class.getName())
                .redirectErrorStream(true).start();
        String out;
        try (Scanner scanner = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name())) {
            // The \A delimiter reads all output as one token; no output gives an empty string.
            out = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
        assertEquals(0, process.waitFor());
        assertEquals("true", out.trim());
    }
}
