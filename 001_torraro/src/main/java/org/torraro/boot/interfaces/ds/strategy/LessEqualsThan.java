/*
 * Appends column <= value to the incoming expression with AND; JSqlParser names this operator
 * MinorThanEquals. The value goes through fieldTypeTranslate, so SCORE with a Long 3 gives SCORE
 * <= 3, and with a String it gives a quoted literal.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 小于等于操作
 */
@Component
public class LessEqualsThan implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object val) {
        MinorThanEquals minorThanEquals = new MinorThanEquals();
        minorThanEquals.setLeftExpression(new Column(property));
        minorThanEquals.setRightExpression(fieldTypeTranslate(val));
        return new AndExpression(expression, minorThanEquals);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.LESS_EQUALS_THAN;
    }
}
