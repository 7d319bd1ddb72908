/*
 * Builds SELECT statements for a data model, either from the model's table or by extending a
 * caller-supplied SQL query. Both paths go through rebuildCondition, which adds result columns
 * only on the table path. It then folds each request parameter that has a value or a default into
 * the WHERE clause via buildWhere. buildWhere converts the raw value, splitting IN lists and
 * turning DATE or DATETIME values into date expressions through the DriverSession, before handing
 * it to the operator strategy chosen by the operator code.
 */
package org.torraro.boot.interfaces.ds.statement.builder;

import com.google.common.base.Strings;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.util.SelectUtils;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilder;
import org.torraro.boot.interfaces.ds.strategy.OperatorFactory;
import org.torraro.core.message.MessageAccessor;
import org.torraro.starter.driver.core.session.DriverSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class SelectStatementBuilder implements SqlParserStatementBuilder {

    private static final Logger logger = LoggerFactory.getLogger(SelectStatementBuilder.class);

    private final OperatorFactory operatorFactory;

    @Autowired
    public SelectStatementBuilder(OperatorFactory operatorFactory) {
        this.operatorFactory = operatorFactory;
    }

    /**
     * Splits on commas without trimming. Non-date types return the String[] of parts, for example
     * "a,b" gives ["a","b"]. Date types return a List with one date expression per part.
     */
    private Object operatorWithIn(DriverSession driverSession, String value, String fieldType) {
        String[] stringArr = value.split(",");
        Object result;
        if (!DATETIME.equals(fieldType) && !DATE.equals(fieldType)) {
            result = stringArr;
        } else {
            List<Expression> funcExpression = new ArrayList<>();
            for (String string : stringArr) {
                funcExpression.add((Expression) dateProcess(driverSession, string, fieldType));
            }
            result = funcExpression;
        }
        return result;
    }

    /**
     * Non-date types pass the string through unchanged. For DATE or DATETIME, a non-empty value is
     * quoted first, then the session's date text is wrapped in a Column so it is printed as it
     * stands. An empty or null value reaches toDate unquoted.
     */
    private Object dateProcess(DriverSession driverSession, String value, String fieldType) {
        Object result;
        if (!DATETIME.equals(fieldType) && !DATE.equals(fieldType)) {
            result = value;
        } else {
            //if fieldType IS DATETIME OR DATE
            //wrap the value in single quotes and let the driver session convert it to a date expression
            if (!Strings.isNullOrEmpty(value)) {
                value = quoteLiteral(value);
            }
            result = new Column(driverSession.toDate(value, null));
        }
        return result;
    }

    /**
     * Produces a single-quoted literal: trim, strip one enclosing pair of quotes, then double
     * backslashes and single quotes. Example: " 'O'Hara' " trims to 'O'Hara', loses its outer
     * quotes to O'Hara, and becomes 'O''Hara'.
     */
    private static String quoteLiteral(String value) {
        String text = value.trim();
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            text = text.substring(1, text.length() - 1);
        }
        return String.format("'%s'", text.replace("\\", "\\\\").replace("'", "''"));
    }

    private Expression buildWhere(Expression where, String operatorCode, String fieldName,
                                  String value, String fieldType, DriverSession driverSession) {
        ModelOperator modelOperator = ModelOperator.fromCode(operatorCode);
        // An unknown operator code fails here: Assert.notNull throws IllegalArgumentException
        // carrying the localized message.
        Assert.notNull(modelOperator, MessageAccessor.getMessage("error.hitf.ds.unsupported.operator").getDesc());

        where = Optional.ofNullable(where).orElseGet(() -> {
            EqualsTo e = new EqualsTo();
            e.setLeftExpression(new Column(ONE));
            e.setRightExpression(new LongValue(1));
            return e;
        });

        Object result;
        // The IN check compares the raw code with "IN" exactly, case included, while the strategy
        // itself comes from the parsed ModelOperator.
        if (IN.equals(operatorCode)) {
            result = operatorWithIn(driverSession, value, fieldType);
        } else {
            result = dateProcess(driverSession, value, fieldType);
        }
        return operatorFactory.operatorStrategy(modelOperator).assemble(where, fieldName, result);
    }

    private void rebuildCondition(Map<String, String> filteredRequestParams, ModelConfigDTO modelConfigDTO,
                                  PlainSelect selectBody, boolean sqlFlag, final DriverSession driverSession) {
        // Columns are added only when the statement is built from the table; caller SQL keeps its
        // own select list.
        if (!sqlFlag) {
            // If any field has resultFlag true, only those fields are selected; if none does,
            // every model field is. Example: fields a, b, c with only b flagged gives SELECT b.
            long selectFieldSize = modelConfigDTO.getModelFieldList().stream().filter(fd -> Boolean.TRUE.equals(fd.getResultFlag())).count();
            modelConfigDTO.getModelFieldList().stream().filter(fd -> selectFieldSize <= 0 || Boolean.TRUE.equals(fd.getResultFlag())).forEach(field -> {
                //result select expr only exists when origin sql isn't present
                SelectExpressionItem selectItem = new SelectExpressionItem();
                // Any non-null alias, even an empty one, produces alias.field.
                if (Objects.nonNull(field.getTableAlias())) {
                    selectItem.setExpression(new Column(field.getTableAlias() + "." + field.getFieldName()));
                } else {
                    selectItem.setExpression(new Column(field.getFieldName()));
                }
                selectBody.addSelectItems(selectItem);
            });
        }

        // A single buffer holds the qualified column name and is reset at the start of each param.
        StringBuilder aliasFieldName = new StringBuilder();
        modelConfigDTO.getModelRequestParamList().forEach(param -> {
            aliasFieldName.setLength(0);
            String value = filteredRequestParams.get(param.getParamName());
            // A param joins the WHERE if the request carries it, even as an empty string, or if it
            // has a non-blank default.
            if (Objects.nonNull(value) || StringUtils.isNotBlank(param.getDefaultValue())) {
                Optional<ModelFieldDTO> modelFieldOptional = modelConfigDTO.getModelFieldList().stream()
                        .filter(field -> field.getFieldId().equals(param.getFieldId())).findFirst();
                //存在请求参数字段
                if (modelFieldOptional.isPresent()) {
                    ModelFieldDTO modelFieldDTO = modelFieldOptional.get();
                    if (Objects.nonNull(modelFieldDTO.getTableAlias())) {
                        aliasFieldName.append(modelFieldDTO.getTableAlias()).append(".").append(modelFieldDTO.getFieldName());
                    } else {
                        aliasFieldName.append(modelFieldDTO.getFieldName());
                    }
                    // The request value wins over the default, and the param's paramType decides
                    // date handling. Conditions chain in request-param list order.
                    selectBody.setWhere(buildWhere(selectBody.getWhere(), param.getOperatorCode(), aliasFieldName.toString(),
                            Optional.ofNullable(value).orElse(param.getDefaultValue()), param.getParamType(), driverSession));
                }
            }
        });
    }

    @Override
    public Statement buildParserSqlStatement(String originSqlText, ModelConfigDTO modelConfigDTO,
                                             Map<String, String> filteredRequestParams,
                                             final DriverSession driverSession) {
        Statement statement;
        try {
            statement = CCJSqlParserUtil.parse(originSqlText);
        } catch (JSQLParserException e) {
            logger.error("SQL Parser Processing Failed, Ex=", e);
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.sql_parser_process_failed").getDesc());
        }
        // Only a single plain SELECT is accepted. Other statements, and SELECT bodies that are not
        // a PlainSelect such as a UNION, get the same only-select error.
        if (!(statement instanceof Select)) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.only_select.supported").getDesc());
        }
        Select select = (Select) statement;
        if (!(select.getSelectBody() instanceof PlainSelect)) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.only_select.supported").getDesc());
        }
        PlainSelect plainSelectBody = (PlainSelect) select.getSelectBody();
        // sqlFlag true keeps the caller's select list and appends the parameter conditions to its
        // existing WHERE.
        rebuildCondition(filteredRequestParams, modelConfigDTO, plainSelectBody, true, driverSession);
        return select;
    }

    @Override
    public Statement buildSqlParserStatement(String dataModelName, ModelConfigDTO modelConfigDTO,
                                             Map<String, String> filteredRequestParams,
                                             final DriverSession driverSession) {
        // SelectUtils yields SELECT * FROM the model table name.
        Select tableViewSelect = SelectUtils.buildSelectFromTable(table(dataModelName));
        PlainSelect plainSelectBody = (PlainSelect) tableViewSelect.getSelectBody();
        //drop the default select-all item, the columns are added from the model fields
        plainSelectBody.setSelectItems(null);
        // sqlFlag false lets rebuildCondition fill the emptied select list from the model fields.
        rebuildCondition(filteredRequestParams, modelConfigDTO, plainSelectBody, false, driverSession);
        return tableViewSelect;
    }

    @Override
    public ExecutionType statementExecutionType() {
        return ExecutionType.SELECT;
    }
}
