/*
 * Registers the beans the interface module runs on: three named executors that run tasks under the
 * caller's Spring Security context, and two packet mapping templates. Through its imports it also
 * adds the cache setup, where InvokeCachePostProcessor adds lazy cache bean definitions that
 * InvokeCacheFactoryBean builds. It scans org.torraro.boot.interfaces for components and Feign
 * clients and turns on async execution.
 */
package org.torraro.boot.autoconfigure.interfaces;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheConfiguration;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheFactoryBean;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCacheModifyConfiguration;
import org.torraro.boot.autoconfigure.interfaces.cache.InvokeCachePostProcessor;
import org.torraro.boot.interfaces.infra.properties.InterfaceLogTransportProperties;
import org.torraro.boot.interfaces.template.support.PacketFieldMappingTemplate;
import org.torraro.boot.interfaces.template.support.PacketValueMappingTemplate;
import org.torraro.core.jackson.annotation.EnableObjectMapper;
import org.torraro.core.util.CommonExecutor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.concurrent.DelegatingSecurityContextExecutorService;

/**
 * 接口调用自动配置类
 */
@Configuration
@ComponentScan(basePackages = { "org.torraro.boot.interfaces" })
@Import({
        // InvokeCacheModifyConfiguration is imported unconditionally but only takes effect while
        // torraro.interface.invoke.cache.clear-cache is unset or true.
        InvokeCacheConfiguration.class, InvokeCachePostProcessor.class, InvokeCacheFactoryBean.class,
        InterfaceLogTransportProperties.class, InvokeCacheModifyConfiguration.class
})
@EnableFeignClients({"org.torraro.boot.interfaces"})
@EnableObjectMapper
@EnableAsync
public class InterfaceAutoConfiguration {
    // Keyed by name, so an application can replace this pool by defining its own bean named
    // torraro-boot-interface-executor.
    @Bean("torraro-boot-interface-executor")
    @Qualifier("torraro-boot-interface-executor")
    @ConditionalOnMissingBean(name = "torraro-boot-interface-executor")
    public Executor interfaceAsyncTaskExecutor() {
        // CommonExecutor supplies the pool. Wrapping it in
        // DelegatingSecurityContextExecutorService copies the submitting thread's SecurityContext
        // onto each task, so async interface calls keep the caller's authentication.
        ThreadPoolExecutor executor = CommonExecutor.buildThreadFirstExecutor("torraro-boot-interface-executor");
        return new DelegatingSecurityContextExecutorService(executor);
    }

    @Bean("torraro-boot-interface-log")
    @Qualifier("torraro-boot-interface-log")
    @ConditionalOnMissingBean(name = "torraro-boot-interface-log")
    public Executor interfaceLogAsyncTaskExecutor() {
        // This is a separate pool for interface logging, so log work does not take threads from
        // the pool above. An application can replace it with its own bean named
        // torraro-boot-interface-log.
        ThreadPoolExecutor executor = CommonExecutor.buildThreadFirstExecutor("torraro-boot-interface-log");
        return new DelegatingSecurityContextExecutorService(executor);
    }

    @Bean
    @Qualifier("transmittableSecurityExecutor")
    public Executor transmittableSecurityExecutor() {
        // Unlike the two pools above, this one has no ConditionalOnMissingBean, so it is always
        // registered. Its bean name comes from the method name, and callers select it by the
        // qualifier transmittableSecurityExecutor.
        ThreadPoolExecutor executor = CommonExecutor.buildThreadFirstExecutor("transmittableSecurityExecutor");
        return new DelegatingSecurityContextExecutorService(executor);
    }

    @Bean
    @ConditionalOnMissingBean
    public PacketFieldMappingTemplate packetFieldMappingTemplate() {
        // This is created only when the application has no PacketFieldMappingTemplate bean of its
        // own.
        return new PacketFieldMappingTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public PacketValueMappingTemplate packetValueMappingTemplate() {
        // This is created only when the application has no PacketValueMappingTemplate bean of its
        // own.
        return new PacketValueMappingTemplate();
    }
}
