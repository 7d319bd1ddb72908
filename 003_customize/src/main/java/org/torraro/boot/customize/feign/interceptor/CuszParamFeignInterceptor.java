/*
 * Adds a customizeUnitCode query parameter to outgoing Feign requests. Its value names the
 * search-bar units in the current interceptor context as one comma-separated value. apply reads
 * CustomizeHelper's interceptor context and keeps the unit codes whose unit type is SEARCHBAR. It
 * then hands them to addQueried, which leaves any query key already on the template untouched.
 */
package org.torraro.boot.customize.feign.interceptor;

import feign.RequestTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.customize.interceptor.UnitConfigContext;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.feign.interceptor.FeignRequestInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class CuszParamFeignInterceptor implements FeignRequestInterceptor {

    public static final Logger logger = LoggerFactory.getLogger(CuszParamFeignInterceptor.class);

    @Override
    public void apply(RequestTemplate template) {
        // Nothing is added when there is no context, when the context does not ask for parameters
        // to be transferred, or when it holds no unit configs.
        if (Objects.isNull(CustomizeHelper.getInterceptorContext())
                || !CustomizeHelper.getInterceptorContext().isTransferParamFlag()
                || CollectionUtils.isEmpty(CustomizeHelper.getInterceptorContext().getConfigContexts())) {
            return;
        }
        // The unit type match ignores case, and duplicates collapse in the set, so codes A, A and
        // B give two entries.
        Set<String> unitCodeSet = CustomizeHelper.getInterceptorContext().getConfigContexts().stream().filter(item -> "SEARCHBAR".equalsIgnoreCase(item.getUnitType())).map(UnitConfigContext::getUnitCode).collect(Collectors.toSet());
        if(CollectionUtils.isEmpty(unitCodeSet)){
            return;
        }
        try {
            // Codes A and B give customizeUnitCode=A,B, in the set's iteration order; a failure is
            // logged and the request still goes out without it.
            addQueried(Collections.singletonMap("customizeUnitCode", new String[]{StringUtils.collectionToCommaDelimitedString(unitCodeSet)}), template);
        } catch (Exception e) {
            logger.error("Execute CuszParamFeignInterceptor failed.", e);
        }
    }

    private void addQueried(Map<String, String[]> requestParam, RequestTemplate template) {
        Map<String, Collection<String>> originQueries = template.queries();
        // Query parameters already on the template win over an added key of the same name.
        requestParam.forEach((k, v) -> {
            if (!originQueries.containsKey(k)) {
                template.query(k, v);
            }
        });
    }

    @Override
    public int getOrder() {
        // One below the Integer.MAX_VALUE order used by SearchBarFeignInterceptor.
        return Integer.MAX_VALUE - 1;
    }
}
