/*
 * Appends column > value to the incoming expression with AND, converting the value through
 * fieldTypeTranslate, so a String is quoted and a Long is not.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 大于操作
 */
@Component
public class GreaterThan implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object val) {
        // The JSqlParser class is written with its full name because this class is itself called
        // GreaterThan and would otherwise shadow it.
        net.sf.jsqlparser.expression.operators.relational.GreaterThan greaterThan =
                new net.sf.jsqlparser.expression.operators.relational.GreaterThan();
        greaterThan.setLeftExpression(new Column(property));
        greaterThan.setRightExpression(fieldTypeTranslate(val));
        return new AndExpression(expression, greaterThan);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.GREATER_THAN;
    }
}
