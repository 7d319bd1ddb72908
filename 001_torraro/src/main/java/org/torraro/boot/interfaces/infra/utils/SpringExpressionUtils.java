/*
 * Evaluates Spring Expression Language strings against a parameter map, and rewrites expressions
 * and map keys before evaluation. parseExpression is the main path. It calls initFunction to add
 * reflective Method objects to the map, exposes the map as the root object and each entry as a
 * #variable, picks a template parser context from markers in the text, and coerces the result to
 * the requested type. initFunction resolves methods through getMethodByClass and getClassByName
 * from "Class@method|ParamType" strings. replaceSpecialChar rewrites names in the expression and
 * adds renamed keys to the given map, so it must run on the same map that is later evaluated.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.infra.constant.SpelParserContext;
import org.torraro.boot.interfaces.infra.enums.BaseClass;
import org.torraro.boot.interfaces.infra.enums.SpelFunctionEnum;
import org.torraro.core.util.JsonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.lang.Nullable;
import org.springframework.util.ClassUtils;

/**
 * 描述： Spring 表达式解析工具
 * <p>
 * 实现SpEL相关解析执行逻辑
 * </p>
 */
public final class SpringExpressionUtils {
    private static final Logger logger = LoggerFactory.getLogger(SpringExpressionUtils.class);
    /**
     * When this key is the map's only entry and holds a List, execute skips copying entries into
     * variables.
     */
    private static final String VALUE_KEY = "value";
    /**
     * The lengths of these delimiters set the substring bounds that strip the braces off each
     * match in regenSpringExpession.
     */
    private static final String VARIABLE_PROP_PREFIX = "{";
    private static final String VARIABLE_PROP_SUFFIX = "}";

    private SpringExpressionUtils() {
    }

    // 花括号变量映射匹配规则
    private static final Pattern VARIABLE_MATCH_PATTERN = Pattern.compile("\\{(?<=\\{)(.+?)(?=})}");

    /**
     * Uses the map as root object and converts the value through the context into clazz.
     * Read-write data binding lets the expression assign properties as well as read them.
     */
    public static <T> T execute(Map<String, Object> contextMap, String expr, Class<T> clazz) {
        EvaluationContext context = SimpleEvaluationContext.forReadWriteDataBinding()
                .withInstanceMethods()
                .withRootObject(contextMap)
                .build();
        // Entries become #variables except in the single-entry case {value: List}. There, the list
        // stays reachable only from the root map.
        if (contextMap.size() != 1 || !contextMap.containsKey(VALUE_KEY) || !(contextMap.get(VALUE_KEY) instanceof List)) {
            contextMap.forEach(context::setVariable);
        }
        // A parser is created on every call and nothing is cached between calls.
        ExpressionParser expressionParser = new SpelExpressionParser();
        Expression expression = expressionParser.parseExpression(expr);
        return expression.getValue(context, clazz);
    }

    /**
     * 重新生成Spring表达式
     *
     * @param expr 原始表达式
     * @return 重新生成的SP表达式
     */
    public static String regenSpringExpession(String expr) {
        // Each {path} group becomes a #variable expression whose dotted segments turn into get()
        // calls. For example, "{order.item.id} > 0" becomes "#order.get('item').get('id') > 0".
        // The lazy match stops at the first '}', and appendTail copies the text after the last
        // match.
        StringBuffer sb = new StringBuffer();
        Matcher matcher = VARIABLE_MATCH_PATTERN.matcher(expr);
        while (matcher.find()) {
            String wrappedExpr = matcher.group();
            String unwrappedExpr = "#" + wrappedExpr.substring(VARIABLE_PROP_PREFIX.length(), wrappedExpr.length() - VARIABLE_PROP_SUFFIX.length());
            // Only segments preceded by a dot are wrapped, so the first name stays a variable
            // reference, and {id} becomes just #id.
            String normalSpringExpression = unwrappedExpr.replaceAll("(?<=\\.)[^.]+", "get('$0')");
            matcher.appendReplacement(sb, normalSpringExpression);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 解析SpEL表达式
     *
     * @param expression         表达式
     * @param paramMap           参数
     * @param expectedResultType 期望返类型
     * @param <T>                T
     * @return T
     */
    public static <T> T parseExpression(String expression, Map<String, Object> paramMap, @Nullable Class<T> expectedResultType) {
        // A null expression returns null before the map is touched. An empty string is not caught
        // here and goes on to parsing.
        if (Objects.isNull(expression)) {
            return null;
        }
        // Writes into paramMap itself, so the caller's map changes and must be mutable. Keys the
        // caller already set are kept because initFunction uses putIfAbsent.
        initFunction(paramMap);
        EvaluationContext evaluationContext = SimpleEvaluationContext
                .forPropertyAccessors(new MapAccessor(), DataBindingPropertyAccessor.forReadWriteAccess())
                .withInstanceMethods()
                .withRootObject(paramMap)
                .build();
        // Every entry, including the Method objects just added, becomes a #variable. A Method
        // value can then be called as #name(args).
        paramMap.forEach(evaluationContext::setVariable);
        SpelExpressionParser parser = new SpelExpressionParser();
        if (logger.isDebugEnabled()) {
            logger.debug("=>=>=>=>begin expression parse, original expression:({})", expression);
        }
        try {
            Object resultObj;
            // Markers are checked in a fixed order and the first one found wins. A string holding
            // both "@[" and "${" is parsed only with the special context.
            if (expression.contains("@[")) {
                Expression expr = parser.parseExpression(expression, SpelParserContext.SPEL_SPECIAL_PARSER_CONTEXT);
                resultObj = expr.getValue(evaluationContext, Object.class);
            } else if (expression.contains("#[")) {
                Expression expr = parser.parseExpression(expression, SpelParserContext.SPEL_PARSER_CONTEXT);
                resultObj = expr.getValue(evaluationContext, Object.class);
            } else if (expression.contains("${")) {
                Expression expr = parser.parseExpression(expression, SpelParserContext.FREEMARKER_PARSER_CONTEXT);
                resultObj = expr.getValue(evaluationContext, Object.class);
            } else if (expression.contains("#{")) {
                Expression expr = parser.parseExpression(expression, ParserContext.TEMPLATE_EXPRESSION);
                resultObj = expr.getValue(evaluationContext, Object.class);
            } else {
                // With no marker, the text is first parsed as a bare expression. If parsing or
                // evaluation throws, it is retried with the brace context. If that also fails, the
                // first exception is rethrown.
                try {
                    // without template, plan text mode
                    Expression expr = parser.parseExpression(expression);
                    resultObj = expr.getValue(evaluationContext, Object.class);
                } catch (Exception e) {
                    // {xxx} parser mode
                    try {
                        Expression expr = parser.parseExpression(expression, SpelParserContext.BRACE_PARSER_CONTEXT);
                        resultObj = expr.getValue(evaluationContext, Object.class);
                    } catch (Exception e2) {
                        throw e;
                    }
                }
            }
            ObjectMapper objectMapper = JsonUtils.getObjectMapper();
            // A null expected type is handled as String. Maps and collections are serialised to
            // JSON through the shared ObjectMapper; anything else goes through String.valueOf, so
            // a null result becomes the text "null".
            if (expectedResultType == null || String.class.isAssignableFrom(expectedResultType)) {
                // 处理String
                if (resultObj instanceof Map) {
                    resultObj = objectMapper.writeValueAsString(resultObj);
                } else if (resultObj instanceof Collection) {
                    resultObj = objectMapper.writeValueAsString(resultObj);
                } else {
                    resultObj = String.valueOf(resultObj);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("=>=>=>=> end expression parse, parsed value:({})", resultObj);
                }
                return (T) resultObj;
            }
            // 处理其他类型对象, 不支持的类型抛出异常
            if (!ClassUtils.isAssignableValue(expectedResultType, resultObj)) {
                throw new EvaluationException("Cannot convert value '" + resultObj + "' to type '" + expectedResultType.getName() + "'");
            }
            if (logger.isDebugEnabled()) {
                logger.debug("=>=>=>=> end expression parse, parsed value:({})", objectMapper.writeValueAsString(resultObj));
            }
            return (T) resultObj;
        } catch (Exception e) {
            logger.error("SpEL expression parse failed: ", e);
            // Every failure, including the EvaluationException above and JSON serialisation
            // errors, is logged and wrapped with the cause's message.
            throw new RuntimeException("error occurs when process data cast, maybe cause " + e.getMessage(), e);
        }
    }

    /**
     * 注册常用方法
     *
     * @param variablesMap 变量集合
     */
    public static void initFunction(Map<String, Object> variablesMap) {
        for (SpelFunctionEnum functionEnum : SpelFunctionEnum.values()) {
            // getMethodByClass returns null for a description it cannot resolve, and that null is
            // what is offered to putIfAbsent.
            variablesMap.putIfAbsent(functionEnum.getFunctionName(), getMethodByClass(functionEnum.getFunctionMethod()));
        }
    }

    /**
     * 通过类名字符串获取类、方法、参数等反向工具类对象
     *
     * @param cls 类名字符串
     * @return 方法对象
     */
    public static Method getMethodByClass(String cls) {
        if (StringUtils.isBlank(cls)) {
            return null;
        }
        try {
            // For example, "java.lang.Math@max|int|int" splits into class "java.lang.Math", method
            // "max" and parameter type names "int" and "int". Text without '@' makes s[1] throw;
            // the catch below logs it and null is returned.
            String[] s = cls.split("@");
            String className = s[0];
            String[] methods = s[1].split("\\|");
            // Length is the number of parameter names. It is zero when the method part has no '|',
            // which looks up a no-argument method.
            Class[] classes = new Class[methods.length - 1];
            if (methods.length > 1) {
                for (int i = 1; i < methods.length; i++) {
                    String par = methods[i];
                    Class parCla = getClassByName(par);
                    classes[i - 1] = parCla;
                }
            }

            Class c = Class.forName(className);
            // getMethod finds only public methods, including inherited ones.
            return c.getMethod(methods[0], classes);
        } catch (Exception e) {
            logger.error("get method error:", e);
        }
        return null;
    }

    /**
     * 获取类
     *
     * @param className 类名
     * @return 类
     */
    public static Class getClassByName(String className) {
        Class c = null;
        try {
            // A name matching a BaseClass constant after upper-casing is resolved through that
            // enum first. valueOf throws for other names, and that exception is swallowed so
            // loading falls through to Class.forName.
            BaseClass bc = BaseClass.valueOf(className.toUpperCase());
            return bc.getaClass();
        } catch (Exception e) {
            // 非基础类型，按全限定类名加载
        }
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            // An unknown or null name is logged and null is returned; getMethodByClass then places
            // that null in its parameter array.
            logger.error("get class error:", e);
        }
        return c;
    }

    /**
     * 替换表达式中的特殊符号
     *
     * @param paramMap 参数
     * @param expr 表达式
     * @param specialChar 特殊字符
     * @param replaceChar 替换字符
     * @return 替换后的表达式
     */
    public static String replaceSpecialChar(Map<String, Object> paramMap, String expr, String specialChar, String replaceChar) {
        // Without the special character anywhere, both the expression and the map stay untouched.
        if (!expr.contains(specialChar)) {
            return expr;
        }
        // Matches an optional '#' or '$', then '[' or '{', a run of non-space characters as group
        // 1, and a closing ']' or '}'. The classes also accept a literal '|'. For example,
        // "#{user-id} > 0" with "-" captures "user-id".
        Pattern pattern = Pattern.compile("[#|$]?[\\[|{](?<=[#|$]?[\\[|{])([^\\s]+)(?=[\\]|}])[\\]|}]");
        Matcher matcher = pattern.matcher(expr);
        Set<String> variableNames = new HashSet<>();
        String newExpr = expr;
        while (matcher.find()) {
            String variable = matcher.group(1);
            if (!variable.contains(specialChar)) {
                continue;
            }
            // String.replace changes every occurrence of the captured text in the whole
            // expression, not only this match. With "_" the example becomes "#{user_id} > 0".
            newExpr = newExpr.replace(matcher.group(1), matcher.group(1).replace(specialChar, replaceChar));
            variableNames.add(matcher.group(1));
        }
        // When the character appeared only outside placeholders, the expression and map are
        // returned as they were.
        if (variableNames.size() == 0) {
            return expr;
        }
        // Renamed copies are added so the rewritten names resolve; the old keys remain in the map.
        replaceMapKey(paramMap, variableNames, specialChar, replaceChar);
        return newExpr;
    }

    /**
     * 递归替换 map 的 key
     *
     * @param paramMap  map 对象
     * @param variableNames 需要替换的变量名集合
     * @param specialChar   特殊字符
     */
    public static void replaceMapKey(Map<String, Object> paramMap, Set<String> variableNames, String specialChar) {
        // Public form that always replaces with an underscore.
        replaceMapKey(paramMap, variableNames, specialChar, "_");
    }

    /**
     * Only Map values are descended into; a List of maps counts as a leaf value.
     */
    private static void replaceMapKey(Map<String, Object> paramMap, Set<String> variableNames, String specialChar, String replaceChar) {
        Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator();
        // 新增一个需要替换key的临时map，避免ConcurrentModificationException
        Map<String, Object> addVariableMap = new HashMap<>();
        while (it.hasNext()) {
            Map.Entry<String, Object> item = it.next();
            if (item.getValue() instanceof Map) {
                // The recursive call changes nested maps in place, so their new keys land inside
                // them, not at this level.
                replaceMapKey((Map<String, Object>) item.getValue(), variableNames, specialChar, replaceChar);
            } else {
                for (String variable : variableNames) {
                    // A leaf key qualifies if a captured name equals or contains it, so
                    // "order.first-name" renames a nested "first-name" to "first_name". Qualifying
                    // keys without the special character are re-put under the same name with the
                    // same value.
                    if (!variable.equals(item.getKey()) && !variable.contains(item.getKey())) {
                        continue;
                    }
                    addVariableMap.put(item.getKey().replace(specialChar, replaceChar), item.getValue());
                }
            }
        }
        // Merging after the loop overwrites any existing key that has the new name.
        paramMap.putAll(addVariableMap);
    }
}
