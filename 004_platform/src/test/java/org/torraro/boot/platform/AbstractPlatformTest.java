/*
 * Boots one Spring Boot test application with MockMvc for the platform tests and points both
 * service names the Feign clients use at a stub-services application on a random port. The stub
 * server is started at most once per JVM and shared by every subclass. The dynamic property source
 * runs before each test context is built, so the discovery URIs are set before any client is
 * created. The application also registers its own document-rule generator and a controller that
 * sets the skip flag.
 */
package org.torraro.boot.platform;

import java.util.Collections;
import java.util.Set;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.torraro.boot.docauth.infra.constant.TokenStatus;
import org.torraro.boot.platform.data.permission.builder.PermissionSqlContext;
import org.torraro.boot.platform.data.permission.builder.docrule.DocRuleSqlGenerator;
import org.torraro.boot.platform.data.permission.vo.RangeInput;
import org.torraro.stubs.services.StubServicesApplication;

/**
 * An application with the part's auto-configuration, H2 (schema.sql, data.sql), Redis and the stub services.
 */
@SpringBootTest(classes = AbstractPlatformTest.Application.class,
        properties = "spring.sql.init.schema-locations=classpath:torraro-platform/doc-rule-schema.sql,classpath:schema.sql")
@AutoConfigureMockMvc
public abstract class AbstractPlatformTest {

    /**
     * Kept static so the contexts of several test classes reuse one stub server rather than each
     * starting another.
     */
    private static ConfigurableApplicationContext stubServices;

    @DynamicPropertySource
    static void stubServices(DynamicPropertyRegistry registry) {
        if (stubServices == null) {
            // server.port=0 lets the operating system pick a free port; the port actually bound is
            // then read back from local.server.port.
            stubServices = new SpringApplicationBuilder(StubServicesApplication.class).properties("server.port=0").run();
        }
        String uri = "http://127.0.0.1:" + stubServices.getEnvironment().getProperty("local.server.port");
        // Both the platform and the modeler service names resolve through the simple discovery
        // client to the same stub server.
        registry.add("spring.cloud.discovery.client.simple.instances.torraro-platform[0].uri", () -> uri);
        registry.add("spring.cloud.discovery.client.simple.instances.torraro-modeler[0].uri", () -> uri);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(SkipController.class)
    static class Application {

        /**
         * An application's own generator for a status a built-in one supports.
         */
        @Bean
        public DocRuleSqlGenerator ownUserGenerator() {
            // Registered as a bean beside the built-in generators; the interceptor test expects it
            // to take over TBV_BIZ_UM and keep only row 4.
            return new DocRuleSqlGenerator() {
                @Override
                public Set<TokenStatus> supports() {
                    return Collections.singleton(TokenStatus.TBV_BIZ_UM);
                }

                @Override
                public String generateRangeSql(RangeInput input) {
                    // Returns the literal \${tableAlias}, which the test's select replaces with
                    // the alias t before running the fragment.
                    return "\\${tableAlias}.id = 4";
                }
            };
        }
    }

    @RestController
    static class SkipController {

        @GetMapping("/plt-skip")
        public String skip() {
            // Sets the flag inside a request; PlatformAutoConfigurationTest checks that it is gone
            // once the request ends.
            PermissionSqlContext.setSkipFlag(true);
            return "skipped";
        }
    }
}
