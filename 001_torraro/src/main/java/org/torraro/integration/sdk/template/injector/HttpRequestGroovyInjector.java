/*
 * Lets a stored script adjust an outgoing Apache RequestBuilder. For each configured method name
 * found in the script text, it calls FreeMarkerHelper.invokeTemplate with the builder and the
 * extra arguments. All three values are fixed at construction.
 */
package org.torraro.integration.sdk.template.injector;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.RequestBuilder;
import org.torraro.boot.interfaces.helper.FreeMarkerHelper;

/**
 * <p>
 * 通过groovy脚本 对 http请求对象进行处理
 * </p>
 *
 */

public class HttpRequestGroovyInjector implements HttpRequestInjector {
    /**
     * 脚本内容
     */
    private final String script;
    /**
     * 处理方法
     */
    private final List<String> methods;
    /**
     * 额外入参
     */
    private final Map<?, ?> arguments;

    /**
     * References are stored as given; methods must not be null, because inject iterates it.
     */
    public HttpRequestGroovyInjector(String script, List<String> methods, Map<?, ?> arguments) {
        this.script = script;
        this.methods = methods;
        this.arguments = arguments;
    }

    @Override
    public void inject(RequestBuilder requestBuilder) {
        // Methods run in list order, and a duplicate name runs twice. An empty list leaves the
        // builder untouched.
        for (String method : methods) {
            // A method name is matched as a plain substring, so "sign" also passes for a script
            // that contains only "signature". A blank script skips every method.
            if (StringUtils.isNotBlank(script) && StringUtils.contains(script, method)) {
                FreeMarkerHelper.invokeTemplate(script, method, requestBuilder, arguments);
            }
        }
    }
}
