package org.torraro.stubs.services;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.annotation.Import;

/**
 * Stand-in for the remote services (torraro-interface, torraro-iam, torraro-platform, torraro-modeler,
 * torraro-orchestration) that the parts' Feign clients call: one web application answering their endpoints from
 * a JSON data file. Only web auto-configuration is imported, so it also starts inside another application's tests.
 */
@SpringBootConfiguration
@ImportAutoConfiguration({ServletWebServerFactoryAutoConfiguration.class, DispatcherServletAutoConfiguration.class,
        WebMvcAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class})
@Import(StubController.class)
public class StubServicesApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(StubServicesApplication.class);
        application.setDefaultProperties(Collections.singletonMap("server.port", "8090"));
        application.run(args);
    }
}
