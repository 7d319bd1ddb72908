/*
 * Turns a request's parameter map into a JSqlParser UPDATE statement for the table named by dbo.
 * The model configuration decides which parameters form the WHERE clause and which become SET
 * columns. Parameters bound to model fields flagged for update go to OperatorFactory, and the
 * strategy for each parameter's operator code ANDs one condition onto a seed ONE = ONE equality.
 * Every other remaining parameter becomes a SET pair, and UpdateUtils assembles the final
 * statement. An empty map, or a map with no usable key condition, is rejected with a
 * CommonException.
 */
package org.torraro.boot.interfaces.ds.statement.builder;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.ds.domain.ModelOperator;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.dto.ModelRequestParamDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilder;
import org.torraro.boot.interfaces.ds.strategy.OperatorFactory;
import org.torraro.boot.interfaces.ds.util.UpdateUtils;
import org.torraro.boot.interfaces.infra.enums.DatasourceExecType;
import org.torraro.core.message.MessageAccessor;
import org.torraro.starter.driver.core.session.DriverSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

/**
 * 更新sql转换
 */
@Component
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class UpdateStatementBuilder implements SqlParserStatementBuilder {

    /**
     * Lookup of the condition strategy for each ModelOperator, filled by the factory as strategy
     * beans are created.
     */
    private final OperatorFactory operatorFactory;

    @Autowired
    public UpdateStatementBuilder(OperatorFactory operatorFactory) {
        this.operatorFactory = operatorFactory;
    }

    @Override
    public Statement buildSqlParserStatement(String dbo, ModelConfigDTO modelConfigDTO, Map<String, String> params,
                                             final DriverSession driverSession) {
        // 构建where条件
        Expression expr = null;
        // Seed condition that compares a ONE column with ONE as a long literal; the first strategy
        // call ANDs onto it, so the WHERE clause is never empty.
        EqualsTo eq = new EqualsTo();
        eq.setLeftExpression(new Column(ONE));
        eq.setRightExpression(new LongValue(ONE));
        List<Object> keyFields = new ArrayList<>(8);
        // Rejecting an empty or null map prevents an UPDATE with no WHERE condition.
        if (MapUtils.isEmpty(params)) {
            // 不支持全表直接更新 e.g. UPDATE table SET name = *;
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.forbid_execution_update_all").getDesc());
        }
        // A lone entry whose key and value both equal ONE skips key matching and yields eq AND eq.
        // keyFields then stays empty, so that entry is itself written as a SET pair below.
        if (MapUtils.isNotEmpty(params) && params.size() == 1 && ONE.equals(params.get(ONE))) {
            AndExpression andConstant = new AndExpression();
            andConstant.setLeftExpression(eq);
            andConstant.setRightExpression(eq);
            expr = andConstant;
        } else {
            boolean useKeyField = false;
            // 获取所有字段
            Set<String> allowedFields = modelConfigDTO.getModelFieldList()
                    .stream()
                    .map(ModelFieldDTO::getFieldName)
                    .collect(Collectors.toSet());
            // Request parameter names of the UPDATE category are also allowed, so a parameter
            // named differently from its model field survives the filter below.
            allowedFields.addAll(modelConfigDTO.getModelRequestParamList()
                    .stream()
                    .filter(modelRequestParamDTO ->
                            DatasourceExecType.UPDATE.name().equalsIgnoreCase(modelRequestParamDTO.getParamCategory()))
                    .map(ModelRequestParamDTO::getParamName)
                    .collect(Collectors.toSet()));
            // 将所有的UPDATE请求参数抽取出来
            List<ModelRequestParamDTO> updateParamList = modelConfigDTO.getModelRequestParamList()
                    .stream()
                    .filter(param -> ExecutionType.UPDATE.name().equalsIgnoreCase(param.getParamCategory()))
                    .collect(Collectors.toList());
            // 将与模型字段无匹配的移除
            Set<String> unknownFields = params.keySet()
                    .stream()
                    .filter(name -> !allowedFields.contains(name))
                    .collect(Collectors.toSet());
            // This removes entries from the caller's own map, so both the SET loop below and the
            // caller see only allowed keys.
            unknownFields.forEach(params::remove);
            // 解析请求参数
            for (ModelRequestParamDTO param : updateParamList) {
                String value = params.get(param.getParamName());
                if (Objects.nonNull(value)) {
                    // A parameter becomes a key condition only when a model field has the same
                    // field id and an update flag of TRUE; a null flag counts as false.
                    Optional<ModelFieldDTO> modelFieldOptional = modelConfigDTO.getModelFieldList()
                            .stream()
                            .filter(field -> field.getFieldId().equals(param.getFieldId()))
                            .filter(field -> Boolean.TRUE.equals(Optional.ofNullable(field.getUpdateFlag()).orElse(false)))
                            .findFirst();
                    if (modelFieldOptional.isPresent()) {
                        useKeyField = true;
                        // Both the model field name and the parameter name are recorded, so
                        // neither spelling of the key reaches the SET list.
                        keyFields.add(modelFieldOptional.get().getFieldName());
                        keyFields.add(param.getParamName());
                        // 获取模型字段
                        ModelFieldDTO modelFieldDTO = modelFieldOptional.get();
                        // Each matched parameter adds one AND term. For example, parameter id with
                        // value 5, bound to field ID under EQUALS, turns ONE = ONE into ONE = ONE
                        // AND ID = '5', quoted because the value is a String.
                        ModelOperator modelOperator = ModelOperator.fromCode(param.getOperatorCode());
                        // 装配
                        expr = operatorFactory.operatorStrategy(modelOperator)
                                .assemble(Optional.ofNullable(expr).orElse(eq), modelFieldDTO.getFieldName(), value);
                    }
                }
            }
            // Reached only in the general branch: at least one key condition must have been added,
            // otherwise the WHERE clause would hold only the seed.
            if (!useKeyField) {
                throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.update_key_field_absent").getDesc());
            }
        }
        // Parallel lists: colKey[i] is set to colVal[i], so both must grow together.
        List<Column> colKey = new ArrayList<>(8);
        List<Expression> colVal = new ArrayList<>(8);
        // 更新字段
        params.entrySet().stream()
                .filter(entry -> StringUtils.isNotBlank(entry.getKey()) && !keyFields.contains(entry.getKey()))
                .forEach(entry -> {
                    // Maps the parameter name to a column. The first request parameter with that
                    // name gives a field id, and the model field with that id supplies the column
                    // name; with no match the key itself is used as the column.
                    String fieldName = modelConfigDTO.getModelFieldList()
                            .stream()
                            .filter(modelField -> Objects.equals(modelField.getFieldId(),
                                    modelConfigDTO.getModelRequestParamList()
                                            .stream()
                                            .filter(modelRequestParamDTO ->
                                                    StringUtils.equals(entry.getKey(), modelRequestParamDTO.getParamName()))
                                            .map(ModelRequestParamDTO::getFieldId)
                                            .findFirst()
                                            .orElse(null)
                            ))
                            .map(ModelFieldDTO::getFieldName)
                            .findFirst()
                            .orElse(entry.getKey());
                    colKey.add(new Column(fieldName));
                    // Every SET value is sent as a quoted string with single quotes doubled, so
                    // O'Neil becomes 'O''Neil'. A null value is set as NULL.
                    colVal.add(entry.getValue() == null ? new NullValue() : new StringValue("'" + entry.getValue().replace("'", "''") + "'"));
                });

        // table and ONE come from SqlParserStatementBuilder; expr is the seed-based condition
        // built above.
        return UpdateUtils.buildUpdateFromTableAndSetConditions(table(dbo), colKey, colVal, expr);
    }

    /**
     * Marks this builder as the one for ExecutionType.UPDATE.
     */
    @Override
    public ExecutionType statementExecutionType() {
        return ExecutionType.UPDATE;
    }
}
