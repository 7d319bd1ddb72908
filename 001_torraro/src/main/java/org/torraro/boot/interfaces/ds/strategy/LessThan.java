/*
 * Appends column < value, built as a JSqlParser MinorThan, to the incoming expression with AND.
 * fieldTypeTranslate converts the value, quoting Strings, keeping Longs numeric and throwing for
 * other types.
 */
package org.torraro.boot.interfaces.ds.strategy;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

/**
 * 小于操作
 */
@Component
public class LessThan implements SqlOperatorStrategy {
    @Override
    public Expression assemble(Expression expression, String property, Object val) {
        MinorThan minorThan = new MinorThan();
        minorThan.setLeftExpression(new Column(property));
        minorThan.setRightExpression(fieldTypeTranslate(val));
        return new AndExpression(expression, minorThan);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.LESS_THAN;
    }
}
