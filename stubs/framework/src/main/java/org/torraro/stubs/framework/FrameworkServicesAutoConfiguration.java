package org.torraro.stubs.framework;

import java.nio.file.Paths;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.torraro.boot.alert.service.AlertMessageHandler;
import org.torraro.boot.driver.app.service.DriverSessionService;
import org.torraro.boot.file.FileClient;
import org.torraro.boot.message.feign.MessageRemoteService;
import org.torraro.boot.modeler.client.ModelExecutorClient;
import org.torraro.boot.modeler.client.repository.MapModelerRepository;
import org.torraro.interfaces.oauth.handler.impl.RequestAuthHandler;
import org.torraro.interfaces.oauth.infra.properties.InterfaceHttpConnectionProperties;
import org.torraro.starter.keyencrypt.core.IEncryptionService;

/**
 * Stand-in for the framework's auto-configuration of its service clients: request authorization, the datasource
 * driver, the file service (a local folder, {@code torraro.file.local-root}), the modeler, the message service and
 * alerts.
 */
@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@EnableConfigurationProperties(InterfaceHttpConnectionProperties.class)
@EnableFeignClients(clients = MessageRemoteService.class)
public class FrameworkServicesAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public RequestAuthHandler requestAuthHandler(ObjectMapper objectMapper) {
        return new RequestAuthHandler(objectMapper);
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(DataSource.class)
    public DriverSessionService driverSessionService(DataSource dataSource) {
        return new DriverSessionService(dataSource);
    }

    @Bean
    @ConditionalOnMissingBean
    public FileClient fileClient(@Value("${torraro.file.local-root:${java.io.tmpdir}/torraro-file}") String root) {
        return new FileClient(Paths.get(root));
    }

    @Bean
    @ConditionalOnMissingBean
    public ModelExecutorClient modelExecutorClient() {
        return new ModelExecutorClient();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(DataSource.class)
    public MapModelerRepository mapModelerRepository(DataSource dataSource, IEncryptionService encryptionService) {
        return new MapModelerRepository(new JdbcTemplate(dataSource), encryptionService);
    }

    @Bean
    @ConditionalOnMissingBean
    public AlertMessageHandler alertMessageHandler(ApplicationEventPublisher publisher) {
        return new AlertMessageHandler(publisher);
    }
}
