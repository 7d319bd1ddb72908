/*
 * Evaluates a decimal arithmetic expression by recursive descent. parseSum handles + and -,
 * parseProduct handles * and / and so binds tighter, and parseFactor reads signs, parenthesised
 * sub-expressions and numbers. One instance per call shares the whitespace-stripped text and a
 * read position that each method advances. Unread leftover text, a missing operand or a missing
 * parenthesis raises the expression error.
 */
package org.torraro.boot.interfaces.business.util;

import io.pelnetro.core.exception.CommonException;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 四则运算: 支持 + - * / 及括号, 按十进制计算
 */
public class Calculator {

    private final String expression;

    private int position;

    private Calculator(String expression) {
        this.expression = expression;
    }

    /**
     * @param arithmetic 算式, 如 (1.5+2)*3
     * @return 结果
     */
    public static Object executeExpression(String arithmetic) {
        // Whitespace is removed first, so "1 + 2" parses as "1+2"; a null argument throws
        // NullPointerException here.
        Calculator calculator = new Calculator(arithmetic.replaceAll("\\s+", ""));
        BigDecimal result = calculator.parseSum();
        // Parsing stops at the first unusable character, so in "2)3" the parse ends before ')' and
        // the leftover is rejected here.
        if (calculator.position != calculator.expression.length()) {
            throw calculator.error();
        }
        result = result.stripTrailingZeros();
        // Trailing zeros are stripped, so 2.50 becomes 2.5 and 100 becomes 1E+2. That negative
        // scale is reset to 0 so the result reads 100.
        return result.scale() < 0 ? result.setScale(0) : result;
    }

    private BigDecimal parseSum() {
        BigDecimal value = parseProduct();
        while (position < expression.length()) {
            char operator = expression.charAt(position);
            if (operator == '+') {
                position++;
                value = value.add(parseProduct());
            } else if (operator == '-') {
                position++;
                value = value.subtract(parseProduct());
            } else {
                break;
            }
        }
        return value;
    }

    private BigDecimal parseProduct() {
        BigDecimal value = parseFactor();
        while (position < expression.length()) {
            char operator = expression.charAt(position);
            if (operator == '*') {
                position++;
                value = value.multiply(parseFactor());
            } else if (operator == '/') {
                position++;
                // Division rounds to 16 significant digits, so 1/3 gives 0.3333333333333333;
                // dividing by zero throws ArithmeticException.
                value = value.divide(parseFactor(), MathContext.DECIMAL64);
            } else {
                break;
            }
        }
        return value;
    }

    private BigDecimal parseFactor() {
        if (position >= expression.length()) {
            throw error();
        }
        char c = expression.charAt(position);
        // Unary signs recurse, so "--3" is 3 and "2*-3" is -6.
        if (c == '-' || c == '+') {
            position++;
            BigDecimal value = parseFactor();
            return c == '-' ? value.negate() : value;
        }
        if (c == '(') {
            position++;
            BigDecimal value = parseSum();
            if (position >= expression.length() || expression.charAt(position) != ')') {
                throw error();
            }
            position++;
            return value;
        }
        int start = position;
        while (position < expression.length()
                && (Character.isDigit(expression.charAt(position)) || expression.charAt(position) == '.')) {
            position++;
        }
        if (start == position) {
            throw error();
        }
        return new BigDecimal(expression.substring(start, position));
    }

    private CommonException error() {
        return new CommonException("error.hitf.biz_object.expression_error", expression);
    }
}
