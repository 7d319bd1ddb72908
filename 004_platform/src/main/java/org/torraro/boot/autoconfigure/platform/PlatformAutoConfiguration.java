package org.torraro.boot.autoconfigure.platform;

import org.torraro.boot.platform.data.permission.builder.docrule.interceptor.ClearContextInterceptor;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.adapter.impl.LovAdapterImpl;
import org.torraro.boot.platform.lov.feign.LovFeignClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 平台组件自动配置类: value sets, the modeler client and document-rule data permission
 */
@Configuration
@ComponentScan(basePackages = { "org.torraro.boot.platform" })
@EnableFeignClients({"org.torraro.boot.platform"})
public class PlatformAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public LovAdapter lovAdapter(LovFeignClient lovFeignClient) {
        return new LovAdapterImpl(lovFeignClient);
    }

    /**
     * Clears the document-rule skip flag when each request ends.
     */
    @Bean
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    public WebMvcConfigurer permissionSqlContextConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addInterceptors(InterceptorRegistry registry) {
                registry.addInterceptor(new ClearContextInterceptor());
            }
        };
    }
}
