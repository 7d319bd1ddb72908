/*
 * Registers the customisation beans. It scans the customize package, enables the two Feign
 * clients, and supplies default metadata service, unit field name setter and model adapter beans.
 * Any application bean of the same type replaces each of these defaults. A nested configuration
 * adds the import framework hooks only when that framework's TemplatePostProcessor class is on the
 * class path.
 */
package org.torraro.boot.autoconfigure.customize;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.torraro.boot.customize.feign.HpfmCustomizeRemoteService;
import org.torraro.boot.customize.feign.ModelRemoteService;
import org.torraro.boot.customize.imported.CommonTemplatePostProcessor;
import org.torraro.boot.customize.imported.CustomizeDataImportPreProcessor;
import org.torraro.boot.customize.imported.CustomizeImportFeignRequestInterceptor;
import org.torraro.boot.customize.imported.CustomizeImportTaskDecorator;
import org.torraro.boot.customize.imported.CustomizeTemplatePostProcessor;
import org.torraro.boot.customize.modeler.CustomizeModelAdapter;
import org.torraro.boot.customize.modeler.impl.ModelServerAdapterImpl;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.torraro.boot.customize.service.UnitFieldNameSetter;
import org.torraro.boot.customize.service.impl.CustomizeMetaDataServiceImpl;
import org.torraro.boot.customize.service.impl.DefaultUnitFieldNameSetter;
import org.torraro.core.redis.RedisHelper;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 定制化自动配置类
 */
@Configuration
@ComponentScan(basePackages = {"org.torraro.boot.customize"})
@EnableFeignClients(clients = {HpfmCustomizeRemoteService.class, ModelRemoteService.class})
public class CustomizeAutoConfiguration {

    // Backs off for any other CustomizeMetaDataService bean; it needs RedisHelper, the
    // HpfmCustomizeRemoteService Feign client and an ObjectMapper in the context.
    @Bean
    @ConditionalOnMissingBean
    public CustomizeMetaDataService customizeMetaDataService(RedisHelper redisHelper,
                                                             HpfmCustomizeRemoteService customizeRemoteService,
                                                             ObjectMapper objectMapper,
                                                             ObjectProvider<CustomizeModelAdapter> modelAdapter) {
        // The adapter is handed over as an ObjectProvider, so this method does not itself resolve
        // the adapter bean; the service decides when to.
        return new CustomizeMetaDataServiceImpl(redisHelper, customizeRemoteService, objectMapper, modelAdapter);
    }

    // Default unit field name setter; any other UnitFieldNameSetter bean takes its place.
    @Bean
    @ConditionalOnMissingBean
    public UnitFieldNameSetter unitFieldNameSetter() {
        return new DefaultUnitFieldNameSetter();
    }

    // Default adapter to the model server; declaring any CustomizeModelAdapter bean replaces it.
    @Bean
    @ConditionalOnMissingBean
    public CustomizeModelAdapter customizeModelAdapter() {
        return new ModelServerAdapterImpl();
    }

    /**
     * The import framework's hooks, when it is present.
     */
    @Configuration
    @ConditionalOnClass(name = "org.torraro.boot.imported.app.service.TemplatePostProcessor")
    public static class CustomizeImportConfiguration {

        /**
         * These beans carry no ConditionalOnMissingBean, so they are registered whenever the class
         * condition holds, next to any of the application's own beans.
         */
        @Bean
        public CustomizeTemplatePostProcessor customizeTemplatePostProcessor() {
            return new CustomizeTemplatePostProcessor();
        }

        @Bean
        public CommonTemplatePostProcessor commonTemplatePostProcessor() {
            return new CommonTemplatePostProcessor();
        }

        @Bean
        public CustomizeDataImportPreProcessor customizeDataImportPreProcessor() {
            return new CustomizeDataImportPreProcessor();
        }

        @Bean
        public CustomizeImportTaskDecorator customizeImportTaskDecorator() {
            return new CustomizeImportTaskDecorator();
        }

        @Bean
        public CustomizeImportFeignRequestInterceptor customizeImportFeignRequestInterceptor() {
            return new CustomizeImportFeignRequestInterceptor();
        }
    }
}
