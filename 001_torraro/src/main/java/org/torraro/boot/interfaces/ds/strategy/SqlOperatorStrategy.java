/*
 * Contract for turning one operator into a JSqlParser condition. assemble combines the column, the
 * value and the prior expression; operator names the ModelOperator used as the registry key;
 * fieldTypeTranslate converts raw values to SQL literals.
 */
package org.torraro.boot.interfaces.ds.strategy;

import io.pelnetro.core.exception.CommonException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;

import org.torraro.boot.interfaces.ds.domain.ModelOperator;

public interface SqlOperatorStrategy {

    /**
     * 装配表达式
     *
     * @param expression 表达式
     * @param property   属性
     * @param value      值
     * @return 表达式
     */
    Expression assemble(Expression expression, String property, Object value);

    /**
     * 操作代码
     *
     * @return 操作代码
     */
    ModelOperator operator();

    /**
     * 自适应表达式值类型
     *
     * @param o 值
     * @return 表达式值
     */
    default Expression fieldTypeTranslate(Object o) {
        // An Expression passes through unchanged, a String is quoted with single quotes doubled so
        // it's becomes 'it''s', and a Long becomes a numeric literal. Anything else, including an
        // Integer, throws a CommonException naming the class, and null throws a
        // NullPointerException at getClass.
        if (o instanceof Expression) {
            return (Expression) o;
        } else if (o instanceof String) {
            return new StringValue("'" + ((String) o).replace("'", "''") + "'");
        } else if (o instanceof Long) {
            return new LongValue((Long) o);
        } else {
            throw new CommonException("error.hitf.unsupported.filed.type", o.getClass());
        }
    }
}
