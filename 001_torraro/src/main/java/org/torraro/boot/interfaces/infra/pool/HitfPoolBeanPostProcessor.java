/*
 * After each Spring bean is initialised, collects those that implement IConnectionPool or
 * IPoolOperation into static maps keyed by the bean's type() string. A later bean with the same
 * type replaces the earlier one. The manager looks up a pool factory by the configuration's
 * poolType, and an unknown type gives null.
 */
package org.torraro.boot.interfaces.infra.pool;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * <p>
 * BeanPostProcessor封装项目中实现IConnectionPool的类
 * </p>
 */
@Component
public class HitfPoolBeanPostProcessor implements BeanPostProcessor {
    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(HitfPoolBeanPostProcessor.class);
    /**
     * 存放IConnectionPool接口下的实现类
     */
    private static final Map<String, IConnectionPool> DISTRIBUTED_CONTAINER_MAP = new HashMap<>();

    private static final Map<String, IPoolOperation> POOL_OPERATION_MAP = new HashMap<>();

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof IConnectionPool) {
            DISTRIBUTED_CONTAINER_MAP.put(((IConnectionPool) bean).type(), (IConnectionPool) bean);
        }
        if (bean instanceof IPoolOperation) {
            POOL_OPERATION_MAP.put(((IPoolOperation) bean).type(), (IPoolOperation) bean);
        }
        // The bean is returned unchanged; registration does not wrap it.
        return bean;
    }

    public IConnectionPool getConnectionPool(HitfPoolConfiguration hitfPoolConfiguration) {
        return DISTRIBUTED_CONTAINER_MAP.get(hitfPoolConfiguration.getPoolType());
    }

    public IPoolOperation getPoolOperation(String type) {
        return POOL_OPERATION_MAP.get(type);
    }
}
