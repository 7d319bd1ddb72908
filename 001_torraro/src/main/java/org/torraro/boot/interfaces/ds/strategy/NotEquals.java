/*
 * Appends column <> value to the incoming expression with AND; for example, STATUS with the String
 * X gives STATUS <> 'X'. The value conversion and its type limits come from fieldTypeTranslate.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 不等于操作
 */
@Component
public class NotEquals implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object value) {
        NotEqualsTo notEqualsTo = new NotEqualsTo();
        notEqualsTo.setLeftExpression(new Column(property));
        notEqualsTo.setRightExpression(fieldTypeTranslate(value));
        return new AndExpression(expression, notEqualsTo);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.NOT_EQUALS;
    }
}
