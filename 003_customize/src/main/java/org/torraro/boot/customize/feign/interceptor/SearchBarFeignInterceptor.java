/*
 * Copies parameters of the incoming search request onto outgoing Feign requests. When
 * CustomizeHelper holds a LOV search context with original request parameters, those become query
 * parameters plus two LOV headers, and nothing else happens. Otherwise a search-bar context
 * flagged for transfer supplies query parameters and body fields, and the body fields are merged
 * into the request's JSON body. addQueried never replaces a query key already on the template.
 */
package org.torraro.boot.customize.feign.interceptor;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.RequestTemplate;
import feign.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.feign.interceptor.FeignRequestInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchBarFeignInterceptor implements FeignRequestInterceptor {

    public static final Logger logger = LoggerFactory.getLogger(SearchBarFeignInterceptor.class);

    /**
     * Parses and rewrites the JSON request body in the search-bar path.
     */
    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public void apply(RequestTemplate template) {
        if(Objects.nonNull(CustomizeHelper.getLovSearchContext())
                && MapUtils.isNotEmpty(CustomizeHelper.getLovSearchContext().getOriginRequestParam())){
            addQueried(CustomizeHelper.getLovSearchContext().getOriginRequestParam(), template);
            // These headers are set on the LOV path only, because the return below skips the
            // search-bar path.
            template.header("s-lov-view-code", new String[]{CustomizeHelper.getLovSearchContext().getLovViewCode()});
            template.header("s-lov-display-field", new String[]{CustomizeHelper.getLovSearchContext().getFieldCode()});
            return;
        }
        // Without a search-bar context, or with its transfer flag off, the request is left as it
        // is.
        if (Objects.isNull(CustomizeHelper.getSearchBarContext())
                || !CustomizeHelper.getSearchBarContext().isTransferParamFlag()) {
            return;
        }
        logger.debug("Start execute SearchBarFeignInterceptor...");
        try {
            Map<String, String[]> originRequestQueriesParam = CustomizeHelper.getSearchBarContext().getOriginRequestQueriesParam();
            Map<String, String[]> originRequestBodyParam = CustomizeHelper.getSearchBarContext().getOriginRequestBodyParam();
            if (MapUtils.isNotEmpty(originRequestQueriesParam)) {
                addQueried(originRequestQueriesParam, template);
            }
            if (MapUtils.isNotEmpty(originRequestBodyParam)) {
                Map<String, Object> newBody = new HashMap<>(originRequestBodyParam.size());
                // Only the first value of each array is kept, so {a:[x,y]} becomes a=x; an empty
                // array throws, and the catch below logs it.
                originRequestBodyParam.forEach((k, v) -> newBody.put(k, v[0]));
                if (template.body() != null && template.body().length > 0) {
                    // putAll runs after the copied params, so keys already in the template body
                    // win: params {a:x} with body {"a":"z","b":1} give {"a":"z","b":1}. The
                    // existing body must parse as a JSON object.
                    newBody.putAll(objectMapper.readValue(template.body(), Map.class));
                }
                template.body(objectMapper.writeValueAsBytes(newBody), Util.UTF_8);
            }
        } catch (Exception e) {
            // If this fails, the body stays as it was, but any query parameters already added
            // remain on the request.
            logger.error("Execute SearchBarFeignInterceptor failed.", e);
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
        // Same order value as CustomizeImportFeignRequestInterceptor.
        return Integer.MAX_VALUE;
    }
}
