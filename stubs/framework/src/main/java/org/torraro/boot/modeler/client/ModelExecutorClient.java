package org.torraro.boot.modeler.client;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

/**
 * Stand-in for the modeler's expression client, evaluating in Spring's expression language: the parameters are
 * variables ({@code #name}) and the root map. {@code CASCADE(object.field, expression)} evaluates the expression
 * with the looked-up field among the parameters.
 */
public class ModelExecutorClient {

    private static final Pattern CASCADE = Pattern.compile("^\\s*CASCADE\\s*\\([^,]*,(.*)\\)\\s*$", Pattern.DOTALL);

    private final SpelExpressionParser parser = new SpelExpressionParser();

    public <T> T computeExpression(Long tenantId, String expression, Class<T> type, Map<String, Object> params) {
        Matcher cascade = CASCADE.matcher(expression);
        String text = cascade.matches() ? cascade.group(1) : expression;
        SimpleEvaluationContext context = SimpleEvaluationContext
                .forPropertyAccessors(new MapAccessor(), DataBindingPropertyAccessor.forReadOnlyAccess())
                .withRootObject(params)
                .build();
        params.forEach(context::setVariable);
        return parser.parseExpression(text.trim()).getValue(context, type);
    }
}
