/*
 * Builds one multi-row INSERT for a data model table. Each request parameter value is a JSON
 * object that is parsed into one row of column-to-value strings, and the collected rows are passed
 * to InsertUtils. The builder reports INSERT, so the registry hands it out for insert requests.
 */
package org.torraro.boot.interfaces.ds.statement.builder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.exception.CommonException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.statement.Statement;

import org.apache.commons.collections4.MapUtils;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilder;
import org.torraro.boot.interfaces.ds.util.InsertUtils;
import org.torraro.starter.driver.core.session.DriverSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class BatchInsertStatementBuilder implements SqlParserStatementBuilder {

    public static final Logger logger = LoggerFactory.getLogger(BatchInsertStatementBuilder.class);

    private final ObjectMapper objectMapper;

    @Autowired
    public BatchInsertStatementBuilder(ObjectMapper objectMapper){
        this.objectMapper = objectMapper;
    }

    @Override
    public Statement buildSqlParserStatement(String dataModelName, ModelConfigDTO modelConfigDTO,
                                             Map<String, String> filteredRequestParams, DriverSession driverSession) {
        List<Map<String, String>> paramsList = new ArrayList<>();
        // With no parameters there are no rows, so null is returned instead of a statement, and
        // callers must handle that. The log call serializes the empty map; if serialization fails,
        // only the log line is lost.
        if (MapUtils.isEmpty(filteredRequestParams)) {
            try {
                logger.warn("skip build insert sql statement, due to no any valid params supply {}", objectMapper.writeValueAsString(filteredRequestParams));
            }catch (JsonProcessingException e){
                //ignore exception
            }
            return null;
        }
        // Model field names, used to decide which outer request keys count as unknown.
        Set<String> modelFieldSet = modelConfigDTO.getModelFieldList().stream().map(ModelFieldDTO::getFieldName).collect(Collectors.toSet());
        Set<String> reqParamsSet = new HashSet<>(filteredRequestParams.keySet());
        // Outer request keys that do not name a model field; these same names are then removed
        // from every parsed row. Example: with model fields {a} and params {r1:
        // {"a":"1","r1":"x"}}, this set is {r1} and the row becomes {a: 1}.
        Set<String> reqParams4Delete = reqParamsSet.stream().filter(name -> !modelFieldSet.contains(name)).collect(Collectors.toSet());
        for (Map.Entry<String, String> entry : filteredRequestParams.entrySet()) {
            Map<String, String> map = null;
            try {
                // Any parse failure, such as a value that is not a JSON object, aborts the whole
                // batch as a CommonException. Rows parsed before the failure are discarded.
                map = objectMapper.readValue(entry.getValue(), new TypeReference<Map<String, String>>() {

                });
                for(String to_remove : reqParams4Delete){
                    map.remove(to_remove);
                }
                paramsList.add(map);
            } catch (Exception e) {
                throw new CommonException(e);
            }
        }
        // Rows keep the iteration order of the request map. The table is built from the model name
        // as given.
        return InsertUtils.buildInsertFromTableAndColumnValues(table(dataModelName), paramsList);
    }

    @Override
    public ExecutionType statementExecutionType() {
        return ExecutionType.INSERT;
    }
}
