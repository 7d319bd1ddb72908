package org.torraro.boot.docauth.domain.vo;

import io.pelnetro.core.oauth.CustomUserDetails;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Stand-in for the document-authorization user context: a dimension token and the signed-in user, on whom a
 * field expression (a SpEL template such as {@code #{userId}}; the token is {@code #token}) is evaluated.
 */
public class UserDocContext {

    private static final ExpressionParser PARSER = new SpelExpressionParser();

    private final DimensionToken token;
    private final CustomUserDetails userDetails;

    public UserDocContext(DimensionToken token, CustomUserDetails userDetails) {
        this.token = token;
        this.userDetails = userDetails;
    }

    public DimensionToken getToken() {
        return token;
    }

    public Object getValue(String expression) {
        StandardEvaluationContext context = new StandardEvaluationContext(userDetails);
        context.setVariable("token", token);
        return PARSER.parseExpression(expression, ParserContext.TEMPLATE_EXPRESSION).getValue(context);
    }
}
