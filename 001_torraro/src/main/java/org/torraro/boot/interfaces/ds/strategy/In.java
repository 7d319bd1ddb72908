/*
 * Appends column IN (...) to the incoming expression with AND, taking the list either as
 * ready-made expressions or as an array of strings.
 */
package org.torraro.boot.interfaces.ds.strategy;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.schema.Column;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.springframework.stereotype.Component;

@Component
public class In implements SqlOperatorStrategy {

    @Override
    public Expression assemble(Expression expression, String property, Object val) {
        InExpression inExpression = new InExpression();
        inExpression.setLeftExpression(new Column(property));
        // An ArrayList is used unchanged, so its items must already be Expression objects. The
        // cast is unchecked, so a wrong element type only fails later.
        if (val instanceof ArrayList) {
            inExpression.setRightItemsList(new ExpressionList((List<Expression>)val));
        } else {
            List<Expression> expressionList = new ArrayList<>();
            // Any value that is not an ArrayList must be a String[], otherwise this cast throws
            // ClassCastException. Each string is quoted with single quotes doubled, so a and O'N
            // give ('a', 'O''N').
            String[] strings = (String[]) val;
            for (String str : strings) {
                expressionList.add(new StringValue("'" + str.replace("'", "''") + "'"));
            }
            inExpression.setRightItemsList(new ExpressionList(expressionList));
        }
        return new AndExpression(expression, inExpression);
    }

    @Override
    public ModelOperator operator() {
        return ModelOperator.IN;
    }
}
