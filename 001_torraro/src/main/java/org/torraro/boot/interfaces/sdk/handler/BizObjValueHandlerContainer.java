/*
 * Keeps a static lookup of business object value handlers keyed by valueType. It is filled as
 * Spring finishes initialising each bean and through manual registration.
 */
package org.torraro.boot.interfaces.sdk.handler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class BizObjValueHandlerContainer implements BeanPostProcessor {

    /**
     * Static, so the static getter sees every handler that any instance or caller has registered,
     * with one entry per valueType.
     */
    private static final Map<String, IBizObjectParamValueHandler> BIZ_OBJECT_VALUE_HANDLER_TABLE = new HashMap<>();

    @Override
    public Object postProcessAfterInitialization(@Nullable final Object bean, @Nullable final String beanName)
            throws BeansException {
        if (bean instanceof IBizObjectParamValueHandler) {
            String valueType = ((IBizObjectParamValueHandler) bean).valueType();
            // A later handler with the same valueType replaces the earlier one, so which one wins
            // depends on bean initialisation order.
            BIZ_OBJECT_VALUE_HANDLER_TABLE.put(valueType, (IBizObjectParamValueHandler) bean);
        }
        return bean;
    }

    public static IBizObjectParamValueHandler getBizObjectValueHandler(String valueType) {
        // Returns null for a valueType that nothing has registered.
        return BIZ_OBJECT_VALUE_HANDLER_TABLE.get(valueType);
    }

    public static void registryBizObjectValueHandler(String valueType, IBizObjectParamValueHandler bizObjectValueHandler) {
        BIZ_OBJECT_VALUE_HANDLER_TABLE.put(valueType, bizObjectValueHandler);
    }
}
