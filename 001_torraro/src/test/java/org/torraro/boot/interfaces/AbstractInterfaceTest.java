/*
 * Base for integration tests. It starts the stub-services application once per JVM on a free port
 * and points a simple-discovery instance of each listed service at it, and then the test
 * application context starts. It also offers a helper that caches a phone mask rule for tenant 0.
 */
package org.torraro.boot.interfaces;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.torraro.boot.interfaces.domain.vo.DesensitizeRuleVO;
import org.torraro.boot.interfaces.infra.enums.DesensitizeTypeEnum;
import org.torraro.boot.interfaces.infra.enums.DesensitizeWayEnum;
import org.torraro.boot.interfaces.sdk.cache.helper.DesensitizeCacheHelper;
import org.torraro.stubs.services.StubServicesApplication;

/**
 * An application with the parts' auto-configurations, H2, Redis on 127.0.0.1:6379 and the stub services, which
 * answer from stub-data.json and every stub-data-*.json on the test class path.
 */
@SpringBootTest(classes = AbstractInterfaceTest.Application.class)
public abstract class AbstractInterfaceTest {

    private static final String[] SERVICES = {"torraro-interface", "torraro-iam", "torraro-platform", "torraro-modeler",
            "torraro-orchestration"};

    protected static ConfigurableApplicationContext stubServices;

    @DynamicPropertySource
    static void stubServices(DynamicPropertyRegistry registry) {
        // The static field keeps a single stub server for all test classes. This method runs for
        // each context built, and this guard stops a second start.
        if (stubServices == null) {
            // server.port=0 takes a free port, which is read back below from local.server.port.
            stubServices = new SpringApplicationBuilder(StubServicesApplication.class)
                    .properties("server.port=0", "stub.data-file=classpath*:stub-data*.json").run();
        }
        String uri = "http://127.0.0.1:" + stubServices.getEnvironment().getProperty("local.server.port");
        for (String service : SERVICES) {
            // Every listed service resolves to the same stub base uri as its instance at index 0.
            registry.add("spring.cloud.discovery.client.simple.instances." + service + "[0].uri", () -> uri);
        }
    }

    /**
     * The desensitize rule MAP_PHONE of tenant 0: all but the first three and the last four characters masked with *.
     */
    protected static void cachePhoneMaskRule() {
        DesensitizeRuleVO rule = new DesensitizeRuleVO();
        rule.setRuleCode("MAP_PHONE");
        rule.setDesensitizeWay(DesensitizeWayEnum.MASK);
        rule.setDesensitizeType(DesensitizeTypeEnum.MIDDLE);
        rule.setMaskStart(3);
        rule.setMaskEnd(4);
        rule.setMaskStr("*");
        rule.setEnabledFlag(true);
        DesensitizeCacheHelper.cacheDesensitizeRule(0L, "MAP_PHONE", rule);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    public static class Application {
    }
}
