package org.torraro.boot.api.customize.agent;

import java.lang.instrument.Instrumentation;
import java.util.Arrays;

/**
 * hot-swap
 *
 */
public class HotSwapAgent {

    private static Instrumentation _INST;

    private static final String CLASS_LOADER = "org.springframework.boot.loader.LaunchedURLClassLoader";

    private static final String SWAP_CLIENT = "org.torraro.boot.api.customize.agent.HotSwapClient";
    private static final String SWAP_CLIENT_SETTER = "setInstrumentation";

    public static Instrumentation getInstrumentation() {
        return _INST;
    }

    public static void premain(String agentArgs, Instrumentation inst) throws Throwable {
        agentmain(agentArgs, inst);
    }

    /**
     * Hands the Instrumentation of the attached agent to the HotSwapClient loaded by the
     * application class loader (the Spring Boot LaunchedURLClassLoader if one is found,
     * otherwise the thread context class loader).
     *
     * @param agentArgs class args
     * @param inst      instrument
     * @throws Throwable e
     */
    public static void agentmain(String agentArgs, Instrumentation inst) throws Throwable {
        ClassLoader classLoader = getClassLoader(inst);

        // Load the client through the application loader so the static setter reaches the class
        // copy the application uses; invoke(null) works because the setter is static.
        Class<?> clientClass = classLoader.loadClass(SWAP_CLIENT);
        clientClass.getMethod(SWAP_CLIENT_SETTER, Instrumentation.class).invoke(null, inst);
        // Set only after the setter succeeds; a failed load or invoke leaves it unchanged.
        _INST = inst;
    }

    /**
     * get class load in classes that loaded by instrumentation
     *
     * @param inst instrumentation
     * @return class load
     */
    private static ClassLoader getClassLoader(Instrumentation inst) {
        Class[] loadedClasses = inst.getAllLoadedClasses();
        // Takes the loader of the first loaded class whose loader is the Spring Boot launcher;
        // otherwise falls back to this thread's context loader.
        return Arrays.stream(loadedClasses)
                .filter(c -> c.getClassLoader() != null && c.getClassLoader().getClass() != null)
                .filter(c -> CLASS_LOADER.equals(c.getClassLoader().getClass().getName()))
                .map(Class::getClassLoader)
                .findFirst()
                .orElse(Thread.currentThread().getContextClassLoader());
    }
}
