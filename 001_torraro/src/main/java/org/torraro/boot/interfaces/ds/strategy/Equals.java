/*
 * Builds column = value, with the value converted by fieldTypeTranslate, and ANDs it onto the
 * incoming expression; for example, property NAME with value bob appends NAME = 'bob'.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 等于操作
 */
@Component
public class Equals implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object value) {
        EqualsTo equalsTo = new EqualsTo();
        equalsTo.setLeftExpression(new Column(property));
        // Only Expression, String and Long values are accepted; any other type makes
        // fieldTypeTranslate throw.
        equalsTo.setRightExpression(fieldTypeTranslate(value));
        return new AndExpression(expression, equalsTo);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.EQUALS;
    }
}
