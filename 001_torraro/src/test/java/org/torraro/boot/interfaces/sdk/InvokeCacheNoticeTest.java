package org.torraro.boot.interfaces.sdk;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.torraro.boot.interfaces.AbstractInterfaceTest;
import org.torraro.boot.interfaces.infra.properties.InvokeCacheProperties;
import org.torraro.boot.interfaces.sdk.cache.helper.CacheModifyNoticeHelper;
import org.torraro.boot.interfaces.sdk.cache.helper.InterfaceServerCacheHelper;
import org.torraro.boot.interfaces.sdk.dto.DocumentParamDTO;
import org.torraro.boot.interfaces.sdk.dto.InterfaceDTO;
import org.torraro.common.TorraRoService;
import org.torraro.core.redis.safe.SafeRedisHelper;

/**
 * With the local invoke cache on, a configuration read is served from it; a cache change notice for a key
 * invalidates it on every instance and the next read goes back to Redis. The other instance is a second application
 * context in this JVM, loaded by a class loader of its own so that it keeps its own static state, as a process would.
 */
class InvokeCacheNoticeTest extends InvokeTestSupport {

    private String read() {
        return cacheHelper.fetchInterface(TENANT, NS, "MON_CACHE", "MON_ITEM", InterfaceDTO.class).getInterfaceUrl();
    }

    @Test
    void noticeInvalidatesTheKeyOnEveryInstance() throws Exception {
        InvokeCacheProperties properties = CacheModifyNoticeHelper.getCacheProperties();
        properties.setEnable(true);
        InterfaceDTO itf = cacheInterface("MON_CACHE", "MON_ITEM", "/v1", "GET");
        try (OtherInstance other = new OtherInstance()) {
            assertThat(read()).isEqualTo("/v1");
            assertThat(other.read()).isEqualTo("/v1");

            // changed in Redis without a notice: both instances answer from their local cache
            itf.setInterfaceUrl("/v2");
            SafeRedisHelper.execute(TorraRoService.Interface.REDIS_DB, redisHelper, () -> {
                redisHelper.hshPut("hitf:config:0:CORE_NS:MON_CACHE", "interface:MON_ITEM", redisHelper.toJson(itf));
                return null;
            });
            assertThat(read()).isEqualTo("/v1");
            assertThat(other.read()).isEqualTo("/v1");

            // changed through the cache helper on a request thread: the notice reaches the other instance
            itf.setInterfaceUrl("/v3");
            InterfaceServerCacheHelper.cacheInterface(TENANT, NS, "MON_CACHE", "MON_ITEM", itf);
            assertThat(read()).isEqualTo("/v3");
            for (int i = 0; i < 50 && !"/v3".equals(other.read()); i++) {
                Thread.sleep(100);
            }
            assertThat(other.read()).isEqualTo("/v3");
        } finally {
            properties.setEnable(false);
        }
    }

    /**
     * With the local cache on, each interface of a server reads its own parameters, also where one code begins with
     * another, and a changed parameter is read back at once.
     */
    @Test
    void parametersAreCachedPerInterface() {
        InvokeCacheProperties properties = CacheModifyNoticeHelper.getCacheProperties();
        properties.setEnable(true);
        try {
            InterfaceServerCacheHelper.cacheDocParam(TENANT, NS, "MON_PARAMS", "MON_ITEM", 1L, param("a"));
            InterfaceServerCacheHelper.cacheDocParam(TENANT, NS, "MON_PARAMS", "MON_ITEMX", 2L, param("b"));
            assertThat(paramNames("MON_ITEM")).containsExactly("a");
            assertThat(paramNames("MON_ITEMX")).containsExactly("b");
            InterfaceServerCacheHelper.cacheDocParam(TENANT, NS, "MON_PARAMS", "MON_ITEM", 1L, param("c"));
            assertThat(paramNames("MON_ITEM")).containsExactly("c");
        } finally {
            properties.setEnable(false);
        }
    }

    private static DocumentParamDTO param(String name) {
        DocumentParamDTO param = new DocumentParamDTO();
        param.setParamName(name);
        return param;
    }

    private List<String> paramNames(String interfaceCode) {
        List<String> names = new ArrayList<>();
        cacheHelper.fetchAllParam(TENANT, NS, "MON_PARAMS", interfaceCode).forEach(param -> names.add(param.getParamName()));
        return names;
    }

    /**
     * The application started again from the class path in a class loader of its own, with the local cache on.
     */
    private static final class OtherInstance implements AutoCloseable {
        private final URLClassLoader loader;
        private final Object context;

        OtherInstance() throws Exception {
            List<URL> urls = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                urls.add(new File(entry).toURI().toURL());
            }
            loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
            context = inLoader(() -> {
                Class<?> builderClass = loader.loadClass(SpringApplicationBuilder.class.getName());
                Object builder = builderClass.getConstructor(Class[].class)
                        .newInstance((Object) new Class<?>[]{loader.loadClass(AbstractInterfaceTest.Application.class.getName())});
                builderClass.getMethod("properties", String[].class).invoke(builder, (Object) new String[]{
                        "spring.main.web-application-type=none", "torraro.interface.invoke.cache.enable=true"});
                return builderClass.getMethod("run", String[].class).invoke(builder, (Object) new String[0]);
            });
        }

        String read() throws Exception {
            return inLoader(() -> {
                Object helper = context.getClass().getMethod("getBean", Class.class)
                        .invoke(context, loader.loadClass(InterfaceServerCacheHelper.class.getName()));
                Object itf = helper.getClass().getMethod("fetchInterface", Long.class, String.class, String.class, String.class, Class.class)
                        .invoke(helper, TENANT, NS, "MON_CACHE", "MON_ITEM", loader.loadClass(InterfaceDTO.class.getName()));
                return (String) itf.getClass().getMethod("getInterfaceUrl").invoke(itf);
            });
        }

        private <T> T inLoader(Callable<T> call) throws Exception {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                return call.call();
            } finally {
                thread.setContextClassLoader(previous);
            }
        }

        @Override
        public void close() throws Exception {
            inLoader(() -> context.getClass().getMethod("close").invoke(context));
            loader.close();
        }
    }
}
