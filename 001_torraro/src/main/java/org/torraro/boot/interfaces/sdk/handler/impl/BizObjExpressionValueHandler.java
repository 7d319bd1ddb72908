/*
 * Evaluates a configured Spring expression to produce a parameter value. Each call builds a fresh
 * parser and a restricted evaluation context, then fills it with environment values and with every
 * caller record entry as a #variable. CASCADE fragments are replaced first with values from the
 * BIZ_OBJECT handler. Date params then go through plus or minus day arithmetic, number params
 * through calculateNumber, and others are evaluated directly. Failures in the typed paths fall
 * back to a plain evaluation whose result must match the param type.
 */
package org.torraro.boot.interfaces.sdk.handler.impl;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.DetailsHelper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.business.util.BizObjEnvValUtils;
import org.torraro.boot.interfaces.business.util.Calculator;
import org.torraro.boot.interfaces.business.util.SpelExtractUtil;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.handler.BizObjValueHandlerContainer;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.mule.weave.v2.utils.StringEscapeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.stereotype.Component;

@Component
public class BizObjExpressionValueHandler implements IBizObjectParamValueHandler {
    private static final Logger log = LoggerFactory.getLogger(BizObjExpressionValueHandler.class);


    @Override
    public Object doHandler(BizObjectConfigDTO bizObjectConfigDTO,
                            BizObjectReqParamDTO requestParam,
                            Map<String, Object> invokeRecord,
                            ApiInvokeContext apiInvokeContext) {
        String paramValue = requestParam.getConditionValue();
        ExpressionParser parser = new SpelExpressionParser();
        // MapAccessor lets map keys be read as properties, and the data binding accessor allows
        // reads only. Instance methods are enabled so calls such as plusDays on a variable can be
        // evaluated.
        EvaluationContext context = SimpleEvaluationContext
                .forPropertyAccessors(new MapAccessor(), DataBindingPropertyAccessor.forReadOnlyAccess())
                .withInstanceMethods()
                .build();

        // 填充环境变量
        BizObjEnvValUtils.initEnvValContext(context, DetailsHelper.getUserDetails());

        // 填充动态值
        if (MapUtils.isNotEmpty(invokeRecord)) {
            for (Map.Entry<String, Object> entry : invokeRecord.entrySet()) {
                // Each entry becomes reachable as #key, so a record entry "qty" is read as #qty.
                context.setVariable(entry.getKey(), entry.getValue());
            }
        }

        // If date or number calculation fails, the error is logged and the expanded text is evaluated
        // as a plain expression, such as #currentDate.plusDays(-1). Its value stands only if it has the
        // param's type: a date text joined to a number as a string is thrown as a failed expression.
        try {
            if (paramValue.contains(BizObjValueHandler.CASCADE)) {
                paramValue = handlerBizObjValue(bizObjectConfigDTO, paramValue, requestParam, invokeRecord, apiInvokeContext);
            }
            if (requestParam.isDateType()) {
                return calculateDate(paramValue, parser, context);
            } else if (requestParam.isNumberType()) {
                return calculateNumber(paramValue, parser, context);
            }
        } catch (Exception e) {
            log.error("calculate error requestParam : [{}]  \nmessage: [{}], \ntrace: [{}]", requestParam, e.getMessage(), e.getStackTrace());
            Object value = extractExprValue(paramValue, parser, context);
            // && binds before ||, so a date param needs a Date or Temporal and a number param
            // needs a Number. A param of neither type passes unchecked, since for it only the
            // cascade step can fail here.
            if (requestParam.isDateType() && !(value instanceof Date || value instanceof Temporal)
                    || requestParam.isNumberType() && !(value instanceof Number)) {
                throw new CommonException("error.hitf.biz_object.expression_error", Collections.singletonList(paramValue).toArray());
            }
            return value;
        }
        // Params that are neither dates nor numbers are evaluated as written after cascade
        // substitution, and evaluation errors propagate as CommonException.
        return extractExprValue(paramValue, parser, context);
    }

    /**
     * 处理业务对象取值表达式嵌套
     */
    private String handlerBizObjValue(BizObjectConfigDTO bizObjectConfigDTO,
                                      String paramValue,
                                      BizObjectReqParamDTO requestParam,
                                      Map<String, Object> invokeRecord,
                                      ApiInvokeContext apiInvokeContext) {
        // The fragment runs from the first CASCADE to the next ")", so for "CASCADE(obj.name) + 1"
        // it is "CASCADE(obj.name)".
        int i = paramValue.indexOf(BizObjValueHandler.CASCADE);
        int j = paramValue.indexOf(")", i);
        String cascade = paramValue.substring(i, j + 1);
        IBizObjectParamValueHandler bizObjectValueHandler = BizObjValueHandlerContainer.getBizObjectValueHandler("BIZ_OBJECT");
        BizObjectReqParamDTO bizObjReqParamDTO = new BizObjectReqParamDTO();
        // The copy carries requestParam's properties and changes only its condition value, so the
        // caller's requestParam is not modified.
        BeanUtils.copyProperties(requestParam, bizObjReqParamDTO);
        bizObjReqParamDTO.setConditionValue(cascade);
        Object value = bizObjectValueHandler.doHandler(bizObjectConfigDTO, bizObjReqParamDTO, invokeRecord, apiInvokeContext);
        // Every occurrence of the same fragment is replaced at once with String.valueOf of the
        // value ("null" for a null) passed through escapeString.
        String exprResult = paramValue.replace(cascade, StringEscapeHelper.escapeString(String.valueOf(value), '"', true));
        // Recursion handles later, different fragments one at a time until no CASCADE marker is
        // left.
        if (exprResult.contains(BizObjValueHandler.CASCADE)) {
            return handlerBizObjValue(bizObjectConfigDTO, exprResult, requestParam, invokeRecord, apiInvokeContext);
        } else {
            return exprResult;
        }
    }

    /**
     * 计算日期
     */
    private Object calculateDate(String expr, ExpressionParser parser, EvaluationContext context) {
        // Spaces around the operands are trimmed, so "#d + 3" splits into "#d" and "3", and a quoted
        // date time keeps its space.
        expr = expr.trim();
        String[] split = null;
        String operator = null;
        // The last "+" or "-" after any quoted text is the operator, so hyphens inside a quoted
        // date literal are kept in the left operand.
        int quoteEnd = Math.max(expr.lastIndexOf('\''), expr.lastIndexOf('"'));
        int opIndex = Math.max(expr.lastIndexOf('+'), expr.lastIndexOf('-'));
        // Without any quote quoteEnd is -1, so "#d + 3" gives left "#d", right "3" and operator
        // "+". A + or - that appears only inside quotes leaves split null.
        if (opIndex > quoteEnd) {
            split = new String[]{expr.substring(0, opIndex).trim(), expr.substring(opIndex + 1).trim()};
            operator = String.valueOf(expr.charAt(opIndex));
        }
        if (split == null) {
            // Without an operator after the quotes the text is an ordinary expression, such as a
            // bare "#currentDate".
            return extractExprValue(expr, parser, context);
        }
        Object dateValue = extractExprValue(split[0], parser, context);
        // A right operand starting with # is evaluated first, so "#d - #n" with #n equal to 2
        // becomes "2" before parsing.
        if (split[1].startsWith("#")) {
            split[1] = String.valueOf(extractExprValue(split[1], parser, context));
        }
        int days = 0;
        // 只支持加减
        if ("+".equals(operator)) {
            // parseInt accepts only integer text, so "1.5" throws NumberFormatException, which
            // doHandler catches before taking the plain-evaluation fallback.
            days += Integer.parseInt(split[1].trim());
        } else {
            // Any operator other than "+" is "-", the only other character the split can pick.
            days += -Integer.parseInt(split[1].trim());
        }

        if (dateValue instanceof String) {
            // A quoted literal arrives as a String. Text longer than ten characters must match
            // "yyyy-MM-dd HH:mm:ss" and yields a LocalDateTime, while shorter text must match
            // "yyyy-MM-dd" and yields a LocalDate.
            if (String.valueOf(dateValue).length() > "yyyy-MM-dd".length()) {
                LocalDateTime date = LocalDateTime.parse(String.valueOf(dateValue), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                return date.plusDays(days);
            } else {
                LocalDate date = LocalDate.parse(String.valueOf(dateValue), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                return date.plusDays(days);
            }
        } else if (dateValue instanceof Date) {
            // DateUtils.addDays returns a new Date and leaves the evaluated value unchanged.
            return DateUtils.addDays((Date) dateValue, days);
        } else if (dateValue instanceof LocalDate) {
            return ((LocalDate) dateValue).plusDays(days);
        } else if (dateValue instanceof LocalDateTime) {
            return ((LocalDateTime) dateValue).plusDays(days);
        } else {
            // Other types are returned as evaluated, without the day offset.
            return dateValue;
        }
    }

    /**
     * Each fragment that SpelExtractUtil finds is evaluated and its text substituted back. If
     * "#qty" is found and evaluates to 3, "#qty * 2" becomes "3 * 2" for
     * Calculator.executeExpression.
     */
    private Object calculateNumber(String expr, ExpressionParser parser, EvaluationContext context) {
        List<String> spelExprs = SpelExtractUtil.findSpelExpr(expr);
        for (String spelExpr : spelExprs) {
            Object value = extractExprValue(spelExpr, parser, context);
            expr = expr.replace(spelExpr, String.valueOf(value));
        }
        return Calculator.executeExpression(expr);
    }

    /**
     * 获取表达式的值，如果表达式异常则抛出异常
     */
    private Object extractExprValue(String expr, ExpressionParser parser, EvaluationContext context) {
        // Parse and evaluation errors are both logged and rethrown as CommonException with the
        // expression text as the argument, using the same error key that doHandler uses.
        try {
            Expression expression = parser.parseExpression(expr);
            return expression.getValue(context, Object.class);
        } catch (Exception e) {
            log.error("parser failed", e);
            throw new CommonException("error.hitf.biz_object.expression_error", Collections.singletonList(expr).toArray());
        }
    }

    @Override
    public String valueType() {
        return "EXPRESSION";
    }
}
