package org.torraro.stubs.framework;

import io.pelnetro.core.convertor.ApplicationContextHelper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.torraro.boot.docauth.domain.factory.UserDocContextFactory;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.RedisQueueHelper;
import org.torraro.starter.keyencrypt.core.EncryptionService;
import org.torraro.starter.keyencrypt.core.IEncryptionService;

/**
 * Stand-in for the framework's auto-configuration: registers the framework beans that the parts inject.
 */
@Configuration
@AutoConfigureAfter(RedisAutoConfiguration.class)
@EnableConfigurationProperties(RedisProperties.class)
public class FrameworkAutoConfiguration {

    @Bean
    public static ApplicationContextHelper applicationContextHelper() {
        return new ApplicationContextHelper();
    }

    @Bean
    @ConditionalOnMissingBean
    public RedisHelper redisHelper(RedisProperties properties) {
        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(properties.getHost(), properties.getPort());
        configuration.setPassword(RedisPassword.of(properties.getPassword()));
        configuration.setDatabase(properties.getDatabase());
        return new RedisHelper(configuration);
    }

    @Bean
    @ConditionalOnMissingBean
    public IEncryptionService encryptionService(@Value("${torraro.encrypt.secret:torraro}") String secret) {
        return new EncryptionService(secret);
    }

    @Bean
    @ConditionalOnMissingBean
    public RedisQueueHelper redisQueueHelper(StringRedisTemplate stringRedisTemplate) {
        return new RedisQueueHelper(stringRedisTemplate);
    }

    @Bean
    @ConditionalOnMissingBean
    public UserDocContextFactory userDocContextFactory() {
        return new UserDocContextFactory();
    }
}
