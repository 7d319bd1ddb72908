/*
 * Adds the headers that CustomizeImportTaskDecorator captured for the running import task to each
 * outgoing Feign request.
 */
package org.torraro.boot.customize.imported;

import feign.RequestTemplate;

import java.util.Collection;
import java.util.Map;

import org.torraro.feign.interceptor.FeignRequestInterceptor;

public class CustomizeImportFeignRequestInterceptor implements FeignRequestInterceptor {
    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void apply(RequestTemplate template) {
        if(CustomizeImportTaskDecorator.httpHeader.get() == null){
            return;
        }
        Map<String, Collection<String>> existsHeaders = template.headers();
        Map<String, String> copyHeader = CustomizeImportTaskDecorator.httpHeader.get();
        copyHeader.forEach((key, val) -> {
            // A header already present on the request keeps its own value; only missing names are
            // copied.
            if(existsHeaders.containsKey(key)){
                return;
            }
            template.header(key, new String[] {val});
        });
    }
}
