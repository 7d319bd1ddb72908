/*
 * Adds a LIKE '%value%' test on the named column and ANDs it onto the incoming expression. The
 * notContains hook, empty here, lets NotContains negate the same test.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

@Component
public class Contains implements SqlOperatorStrategy {
    @Override
    public Expression assemble(Expression expression, String property, Object value) {
        LikeExpression likeExpression = new LikeExpression();
        // non Contains SQL
        notContains(likeExpression);
        likeExpression.setLeftExpression(new Column(property));
        StringBuilder stringBuilder = new StringBuilder();
        // The value is wrapped in % on both sides and passed to fieldTypeTranslate as a String, so
        // ab becomes '%ab%'. A null value becomes '%null%' because StringBuilder appends the text
        // null.
        stringBuilder.append("%");
        stringBuilder.append(value);
        stringBuilder.append("%");
        likeExpression.setRightExpression(fieldTypeTranslate(stringBuilder.toString()));
        return new AndExpression(expression, likeExpression);
    }

    /**
     * Called before the LIKE is filled in; subclasses override it to alter the expression, as
     * NotContains does.
     */
    protected void notContains(LikeExpression likeExpression) {
        // nothing
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.CONTAINS;
    }
}
