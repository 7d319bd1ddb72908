/*
 * Lets a stored script adjust a ResponseData after a call. For each configured method name that
 * occurs in the script text, it calls FreeMarkerHelper.invokeTemplate with the response and the
 * extra arguments. The script, names and arguments are fixed at construction.
 */
package org.torraro.integration.sdk.template.injector;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.helper.FreeMarkerHelper;
import org.torraro.integration.sdk.domain.ResponseData;

/**
 * <p>
 * 处理http响应对象
 * </p>
 *
 */
public class HttpResponseGroovyInjector implements HttpResponseInjector {
    /**
     * 脚本内容
     */
    private final String script;
    /**
     * 处理方法
     */
    private final List<String> methods;
    /**
     * 额外参数
     */
    private final Map<?, ?> arguments;

    /**
     * Stores references unchanged; methods must not be null, because inject loops over it.
     */
    public HttpResponseGroovyInjector(String script, List<String> methods, Map<?, ?> arguments) {
        this.script = script;
        this.methods = methods;
        this.arguments = arguments;
    }

    @Override
    public void inject(ResponseData responseData) {
        // Names are processed in list order; repeats run again, and an empty list does nothing.
        for (String method : methods) {
            // A plain substring test on the script text decides whether a name runs; a blank
            // script skips all of them.
            if (StringUtils.isNotBlank(script) && StringUtils.contains(script, method)) {
                FreeMarkerHelper.invokeTemplate(script, method, responseData, arguments);
            }
        }
    }
}
