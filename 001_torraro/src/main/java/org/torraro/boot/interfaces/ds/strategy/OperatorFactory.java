/*
 * Registers every Spring bean that implements SqlOperatorStrategy under the ModelOperator it
 * reports. Statement builders then look strategies up from that registry.
 */
package org.torraro.boot.interfaces.ds.strategy;

import java.util.HashMap;
import java.util.Map;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

@Component
public class OperatorFactory implements BeanPostProcessor {

    /**
     * Holds one strategy per operator; a later bean that reports the same operator replaces the
     * earlier one.
     */
    private final Map<ModelOperator, SqlOperatorStrategy> operatorStrategyMap = new HashMap<>(16);

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Registration happens after the bean is initialized, so a strategy can only be found once
        // the context has created it.
        if (bean instanceof SqlOperatorStrategy) {
            SqlOperatorStrategy sqlOperatorStrategy = (SqlOperatorStrategy) bean;
            operatorStrategyMap.put(sqlOperatorStrategy.operator(), sqlOperatorStrategy);
        }
        return bean;
    }

    /**
     * Returns null for an operator with no registered strategy.
     */
    public SqlOperatorStrategy operatorStrategy(ModelOperator modelOperator) {
        return operatorStrategyMap.get(modelOperator);
    }
}
