/*
 * Wires the platform beans: a value-set adapter over its Feign client, six built-in document-rule
 * SQL generators, and the chain from the generators to DocRuleSqlGenerators, then DocRuleService
 * (with RedisHelper), then DocRuleSqlInterceptor. Component scanning and Feign client scanning
 * both cover org.torraro.boot.platform, and that is where the LovFeignClient injected here is
 * found. Beans marked @ConditionalOnMissingBean give way when the application defines its own bean
 * of that type. The generators carry no such condition, so an application adds generators rather
 * than replacing the built-in ones.
 */
package org.torraro.boot.autoconfigure.platform;

import java.util.List;

import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerators;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.BizRoleAndSgSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.BizRoleSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.BizSgSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.BizUserSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.NotPassSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.generator.UserSqlGenerator;
import org.torraro.boot.platform.data.permission.builder.docrule.interceptor.ClearContextInterceptor;
import org.torraro.boot.platform.data.permission.builder.docrule.interceptor.DocRuleSqlInterceptor;
import org.torraro.boot.platform.data.permission.builder.docrule.service.DocRuleService;
import org.torraro.boot.platform.data.permission.builder.docrule.service.impl.DocRuleServiceImpl;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.adapter.impl.LovAdapterImpl;
import org.torraro.boot.platform.lov.feign.LovFeignClient;
import org.torraro.core.redis.RedisHelper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 平台组件自动配置类: value sets, the modeler client and document-rule data permission
 */
@Configuration
@ComponentScan(basePackages = { "org.torraro.boot.platform" })
@EnableFeignClients({"org.torraro.boot.platform"})
public class PlatformAutoConfiguration {

    // Replaced by any LovAdapter the application defines; otherwise value-set lookups go through
    // the Feign client that the class-level Feign scan registers.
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
        // Only addInterceptors is overridden, so this configurer adds one interceptor and leaves
        // every other MVC setting alone; the bean exists only in servlet web applications.
        return new WebMvcConfigurer() {
            @Override
            public void addInterceptors(InterceptorRegistry registry) {
                // Added without path patterns, so it applies to all request paths; the instance is
                // created here rather than taken from the context.
                registry.addInterceptor(new ClearContextInterceptor());
            }
        };
    }

    /*
     * The built-in generators come first in the generator list, so an application's own generator for the same
     * token status, later in the list, takes its place in DocRuleSqlGenerators.
     */

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public NotPassSqlGenerator notPassSqlGenerator() {
        // Unlike the beans with @ConditionalOnMissingBean, each of the six generators is
        // registered whatever the application defines.
        return new NotPassSqlGenerator();
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public BizRoleSqlGenerator bizRoleSqlGenerator() {
        return new BizRoleSqlGenerator();
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public BizSgSqlGenerator bizSgSqlGenerator() {
        return new BizSgSqlGenerator();
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public BizRoleAndSgSqlGenerator bizRoleAndSgSqlGenerator() {
        return new BizRoleAndSgSqlGenerator();
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public BizUserSqlGenerator bizUserSqlGenerator() {
        return new BizUserSqlGenerator();
    }

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public UserSqlGenerator userSqlGenerator() {
        return new UserSqlGenerator();
    }

    // Receives every DocRuleSqlGenerator bean in the context: the six built-in ones and any the
    // application adds.
    @Bean
    @ConditionalOnMissingBean
    public DocRuleSqlGenerators docRuleSqlGenerators(List<DocRuleSqlGenerator> generators) {
        return new DocRuleSqlGenerators(generators);
    }

    // The service reads rules and tokens through redisHelper and turns each dimension into SQL
    // through the generator set built above.
    @Bean
    @ConditionalOnMissingBean
    public DocRuleService docRuleService(RedisHelper redisHelper, DocRuleSqlGenerators docRuleSqlGenerators) {
        return new DocRuleServiceImpl(redisHelper, docRuleSqlGenerators);
    }

    // Built on whichever DocRuleService is in the context, so replacing that bean changes the
    // ranges this interceptor receives.
    @Bean
    @ConditionalOnMissingBean
    public DocRuleSqlInterceptor docRuleSqlInterceptor(DocRuleService docRuleService) {
        return new DocRuleSqlInterceptor(docRuleService);
    }
}
