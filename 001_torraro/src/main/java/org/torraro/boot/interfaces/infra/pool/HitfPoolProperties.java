/*
 * Holds the list of connection pool settings bound from properties under the "pool" prefix; under
 * @RefreshScope the bean is rebuilt when the context refreshes, so the list can change at runtime.
 */
package org.torraro.boot.interfaces.infra.pool;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 连接池配置Properties
 *
 */
@RefreshScope
@Component
@ConfigurationProperties(prefix = HitfPoolProperties.PREFIX)
public class HitfPoolProperties {

    public static final String PREFIX = "pool";

    private List<HitfPoolConfiguration> hitfPoolConfigurationList;

    public List<HitfPoolConfiguration> getHfntPoolConfigurationList() {
        return hitfPoolConfigurationList;
    }

    /**
     * Binding goes through this setter, so entries bind under the property name derived from it
     * (pool.hfnt-pool-configuration-list), not from the field name.
     */
    public void setHfntPoolConfigurationList(List<HitfPoolConfiguration> hitfPoolConfigurationList) {
        this.hitfPoolConfigurationList = hitfPoolConfigurationList;
    }

    @Override
    public String toString() {
        return "PoolProperties{" +
                "poolList=" + hitfPoolConfigurationList +
                '}';
    }
}
