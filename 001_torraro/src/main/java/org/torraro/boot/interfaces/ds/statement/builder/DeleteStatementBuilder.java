/*
 * Builds a DELETE for a data model table whose WHERE clause comes only from DELETE-category
 * request parameters that map to model fields flagged for deletion. Empty parameters are refused.
 * A lone parameter "1" with value "1" yields a condition that is always true. Otherwise conditions
 * are chained through the operator strategies, starting from a 1 = 1 seed, and the build fails if
 * no flagged field receives a value.
 */
package org.torraro.boot.interfaces.ds.statement.builder;

import io.pelnetro.core.exception.CommonException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.dto.ModelRequestParamDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilder;
import org.torraro.boot.interfaces.ds.strategy.OperatorFactory;
import org.torraro.boot.interfaces.ds.util.DeleteUtils;
import org.torraro.core.message.MessageAccessor;
import org.torraro.starter.driver.core.session.DriverSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class DeleteStatementBuilder implements SqlParserStatementBuilder {

    private final OperatorFactory operatorFactory;

    @Autowired
    public DeleteStatementBuilder(OperatorFactory operatorFactory) {
        this.operatorFactory = operatorFactory;
    }

    @Override
    public Statement buildSqlParserStatement(String dataModelName, ModelConfigDTO modelConfigDTO,
                                             Map<String, String> filteredRequestParams, final DriverSession driverSession) {
        Expression expr = null;
        // Seed condition 1 = 1, a column named 1 compared with the number 1. It is the base for
        // the first operator strategy and both halves of the constant expression.
        EqualsTo eq = new EqualsTo();
        eq.setLeftExpression(new Column(ONE));
        eq.setRightExpression(new LongValue(ONE));
        if (MapUtils.isEmpty(filteredRequestParams)) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.forbid_execution_delete_all").getDesc());
        } else {
            // This is the only way to get a condition that matches every row. Exactly one
            // parameter, keyed "1" with value "1", gives 1 = 1 AND 1 = 1.
            if (MapUtils.isNotEmpty(filteredRequestParams) && filteredRequestParams.size() == 1 && ONE.equals(filteredRequestParams.get(ONE))) {
                AndExpression constantExpr = new AndExpression();
                constantExpr.setLeftExpression(eq);
                constantExpr.setRightExpression(eq);
                expr = constantExpr;
            } else {
                boolean useKeyField = false;
                // Only request params whose category equals DELETE, ignoring case, can restrict
                // the delete. Their list order sets the order in which the conditions are chained.
                List<ModelRequestParamDTO> deleteParamList = modelConfigDTO.getModelRequestParamList().stream().filter(requestParam -> ExecutionType.DELETE.name().equalsIgnoreCase(requestParam.getParamCategory())).collect(Collectors.toList());
                for (ModelRequestParamDTO param : deleteParamList) {
                    String value = filteredRequestParams.get(param.getParamName());
                    if (Objects.nonNull(value)) {
                        // The param must point at a model field with the same id whose deleteFlag
                        // is true. A null flag counts as false, and params that point elsewhere
                        // are skipped without error.
                        Optional<ModelFieldDTO> modelFieldOptional = modelConfigDTO.getModelFieldList().stream().filter(field -> field.getFieldId().equals(param.getFieldId())).filter(field -> Boolean.TRUE.equals(Optional.ofNullable(field.getDeleteFlag()).orElse(Boolean.FALSE))).findFirst();
                        //存在delete key field
                        if (modelFieldOptional.isPresent()) {
                            useKeyField = true;
                            ModelFieldDTO modelFieldDTO = modelFieldOptional.get();
                            ModelOperator modelOperator = ModelOperator.fromCode(param.getOperatorCode());
                            // The first match builds on the 1 = 1 seed, and each later match
                            // builds on the expression so far. For matches a then b, b's condition
                            // is assembled around the result for a.
                            expr = operatorFactory.operatorStrategy(modelOperator).assemble(Optional.ofNullable(expr).orElse(eq), modelFieldDTO.getFieldName(), value);
                        }
                    }
                }
                // Rejects a parameter set that names no delete key field, which would otherwise
                // leave expr null.
                if (!useKeyField) {
                    throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.delete_key_field_absent").getDesc());
                }
            }
        }
        return DeleteUtils.buildDeleteFromTableAndWhereConditions(table(dataModelName), expr);
    }

    @Override
    public ExecutionType statementExecutionType() {
        return ExecutionType.DELETE;
    }
}
