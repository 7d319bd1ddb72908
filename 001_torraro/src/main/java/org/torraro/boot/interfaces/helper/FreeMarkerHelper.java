/*
 * Offers two helpers: invoking a named method of a Groovy script, and replacing ${...}
 * placeholders in text by evaluating them with FreeMarker. Scripts are compiled once per distinct
 * source text by one shared loader and cached, while each invocation gets a new instance.
 * Placeholder replacement evaluates only placeholders whose leading variable is a key of the
 * params map and leaves the others untouched.
 */
package org.torraro.boot.interfaces.helper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.pelnetro.core.exception.CommonException;

/**
 * 模板工具: 执行映射类(Groovy)脚本的方法, 以及替换文本中的参数占位符
 */
public class FreeMarkerHelper {

    /**
     * ${...} 占位符, 分组1为表达式, 分组2为表达式开头的变量名
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{\\s*(([A-Za-z_][A-Za-z0-9_]*)[^}]*)}");

    /**
     * Every compiled script class is defined in this single loader, which lives as long as this
     * class.
     */
    private static final GroovyClassLoader GROOVY_CLASS_LOADER = new GroovyClassLoader(FreeMarkerHelper.class.getClassLoader());

    /**
     * 已编译的脚本, 按脚本内容缓存
     */
    private static final Map<String, Class<?>> SCRIPT_CLASSES = new ConcurrentHashMap<>();

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_31);

    static {
        // 空值输出为空字符串, 数字不加千分位
        CONFIGURATION.setClassicCompatible(true);
        // The "computer" format prints numbers without grouping, e.g. 1234567 rather than
        // 1,234,567.
        CONFIGURATION.setNumberFormat("computer");
    }

    private FreeMarkerHelper() {
    }

    /**
     * 执行脚本中的方法
     *
     * @param script     Groovy 脚本或类的源码
     * @param methodName 方法名
     * @param args       方法参数
     * @return 方法返回值
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeTemplate(String script, String methodName, Object... args) {
        // The script text itself is the cache key, so editing a script compiles a new class; a
        // compile failure propagates and nothing is cached for it.
        Class<?> scriptClass = SCRIPT_CLASSES.computeIfAbsent(script, GROOVY_CLASS_LOADER::parseClass);
        try {
            // Requires a public no-argument constructor; a new instance per call keeps instance
            // fields from carrying state between invocations.
            GroovyObject groovyObject = (GroovyObject) scriptClass.getDeclaredConstructor().newInstance();
            // The result is cast unchecked to the caller's type, so a mismatch surfaces as
            // ClassCastException at the caller. A missing method fails with Groovy's runtime
            // exception, not the wrapped one below.
            return (T) groovyObject.invokeMethod(methodName, args);
        } catch (ReflectiveOperationException e) {
            throw new CommonException("error.hitf.mapping_class.invoke_failed", e, methodName);
        }
    }

    /**
     * 替换文本中变量名在参数中的 ${...} 占位符(FreeMarker 表达式), 其它占位符原样保留, 以便再次替换
     *
     * @param params   参数
     * @param template 文本
     * @return 替换后的文本
     */
    public static String replaceParamValue(Map<String, ?> params, String template) {
        // With null text, a null map or no parameters there is nothing to substitute, and the text
        // is returned as is.
        if (template == null || params == null || params.isEmpty()) {
            return template;
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Group 2 is the leading name. With "price" in params, "${price?string('0.00')}" is
            // evaluated, while "${other}" is copied back verbatim for a later pass.
            String replacement = params.containsKey(matcher.group(2)) ? evaluate(matcher.group(1), params) : matcher.group();
            // quoteReplacement keeps any $ or backslash in the value literal, instead of letting
            // them be read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String evaluate(String expression, Map<String, ?> params) {
        try {
            StringWriter writer = new StringWriter();
            // Each placeholder becomes its own one-expression template and runs against the whole
            // params map, so it may refer to other keys too. A parse or evaluation failure is
            // wrapped with the expression text.
            new Template(null, "${" + expression + "}", CONFIGURATION).process(params, writer);
            return writer.toString();
        } catch (IOException | TemplateException e) {
            throw new CommonException("error.hitf.template.param_replace_failed", e, expression);
        }
    }
}
