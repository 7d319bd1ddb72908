/*
 * Appends column >= value to the incoming expression with AND, converting the value through
 * fieldTypeTranslate. A Long 10 on AGE yields AGE >= 10 unquoted, while the String 10 yields AGE
 * >= '10'.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 大于等于操作
 */
@Component
public class GreaterEqualsThan implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object val) {
        GreaterThanEquals greaterThanEquals = new GreaterThanEquals();
        greaterThanEquals.setLeftExpression(new Column(property));
        greaterThanEquals.setRightExpression(fieldTypeTranslate(val));
        return new AndExpression(expression, greaterThanEquals);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.GREATER_EQUALS_THAN;
    }
}
