/*
 * Evaluates an expression string with Spring's SpEL parser and returns the result as the requested
 * type, or as text when no type or String is asked for. The parser context is chosen by the marker
 * the string contains, checked in the order @[, #[, ${. A string with none of them is first tried
 * as a plain expression and then with the #[ context. Maps and collections become JSON through
 * Jackson when text is wanted.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.lang.Nullable;
import org.springframework.util.ClassUtils;

/**
 * SpEL工具类, 解析表达式
 */

public class SpELUtils {
    private static final Logger logger = LoggerFactory.getLogger(SpELUtils.class);

    private static final String VARIABLE_PROP_PREFIX = "{";
    private static final String VARIABLE_PROP_SUFFIX = "}";
    /**
     * Matches a brace-wrapped dotted word path such as {order.id} or {a.b.}.
     */
    private static final Pattern VARIABLE_MATCH_PATTERN = Pattern.compile("\\" + VARIABLE_PROP_PREFIX + "(\\w+\\.?)+" + VARIABLE_PROP_SUFFIX);

    public static final String SPEL_SPECIAL_PREFIX = "@[";
    public static final String SPEL_PREFIX = "#[";
    public static final String FREEMARKER_PREFIX = "${";

    /**
     * 表达式解析
     *
     * @param expressionString        表达式
     * @param expectedResultType      期望结果类型
     * @param standardEvaluationContext 表达式解析环境
     * @param <T>                     泛型
     * @return 解析结果
     */
    public static <T> T replaceValue(String expressionString, @Nullable Class<T> expectedResultType, StandardEvaluationContext standardEvaluationContext) {
        // A null expression returns null; a null context is replaced by an empty
        // StandardEvaluationContext with no variables.
        if (expressionString == null) {
            return null;
        }
        SpelExpressionParser parser = new SpelExpressionParser();
        Expression expr;
        if (standardEvaluationContext == null) {
            standardEvaluationContext = new StandardEvaluationContext();
        }
        if (logger.isInfoEnabled()) {
            logger.info("=>=>=>=>begin expression parse, original expression:({})", expressionString);
        }
        Object resultObj;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The checks are ordered because a string may hold several markers; one containing
            // both @[ and #[ is parsed only with the special context.
            if (expressionString.contains(SPEL_SPECIAL_PREFIX)) {
                // 特殊
                expr = parser.parseExpression(expressionString, ParserContext.SPEL_SPECIAL_PARSER_CONTEXT);
                resultObj = expr.getValue(standardEvaluationContext, Object.class);
            } else if (expressionString.contains(SPEL_PREFIX)) {
                // SpEL
                expr = parser.parseExpression(expressionString, ParserContext.SPEL_PARSER_CONTEXT);
                resultObj = expr.getValue(standardEvaluationContext, Object.class);
            } else if (expressionString.contains(FREEMARKER_PREFIX)) {
                // 模板
                expr = parser.parseExpression(expressionString, ParserContext.FREEMARKER_PARSER_CONTEXT);
                resultObj = expr.getValue(standardEvaluationContext, Object.class);
            } else {
                // 普通表达式，失败时按SpEL模板解析
                try {
                    // A plain expression such as 1+2 evaluates directly; if parsing or evaluation
                    // fails, the string is retried with the #[ context, and a failure there
                    // reaches the outer handler.
                    expr = parser.parseExpression(expressionString);
                    resultObj = expr.getValue(standardEvaluationContext, Object.class);
                }
                catch (Exception e) {
                    expr = parser.parseExpression(expressionString, ParserContext.SPEL_PARSER_CONTEXT);
                    resultObj = expr.getValue(standardEvaluationContext, Object.class);
                }
            }
            T result;
            // For no type or String, maps and collections become JSON, e.g. a map of a to 1 gives
            // {"a":1}; anything else goes through String.valueOf, so a null result becomes the
            // text null.
            if (expectedResultType == null || String.class.isAssignableFrom(expectedResultType)) {
                if (resultObj instanceof Map) {
                    resultObj = objectMapper.writeValueAsString(resultObj);
                } else if (resultObj instanceof Collection) {
                    resultObj = objectMapper.writeValueAsString(resultObj);
                } else {
                    resultObj = String.valueOf(resultObj);
                }
                if (logger.isInfoEnabled()) {
                    logger.info("=>=>=>=> end expression parse, parsed value:({})", resultObj);
                }
                return (T) resultObj;
            } else if (ClassUtils.isAssignableValue(expectedResultType, resultObj)) {
                result = (T) resultObj;
            } else {
                throw new EvaluationException("Cannot convert value '" + resultObj + "' to type '" + expectedResultType.getName() + "'");
            }
            if (logger.isInfoEnabled()) {
                logger.info("=>=>=>=> end expression parse, parsed value:({})", objectMapper.writeValueAsString(result));
            }
            return result;
        } catch (Exception e) {
            // Every failure, including the type mismatch and JSON errors above, is logged and
            // rethrown wrapped in a RuntimeException.
            logger.error("SpEL expression parse failed: ", e);
            throw new RuntimeException(e);
        }
    }
}
