/*
 * Contract for components that turn a data model's configuration and its filtered request
 * parameters into a JSqlParser statement. Each implementation reports one ExecutionType, and the
 * registry stores it under that type.
 */
package org.torraro.boot.interfaces.ds.statement;

import java.util.Map;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;

import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.starter.driver.core.session.DriverSession;

public interface SqlParserStatementBuilder {

    String DATETIME = "DATETIME";
    String DATE = "DATE";
    String IN = "IN";

    String ZERO = "0";
    String ONE = "1";

    default Table table(String dbo) {
        return new Table(dbo);
    }

    /**
     * Variant that starts from existing SQL text rather than a table name. The default always
     * throws, so callers may use it only on builders that override it, such as the select builder.
     */
    default Statement buildParserSqlStatement(String originSqlText, ModelConfigDTO modelConfigDTO, Map<String, String> filteredRequestParams,
                                              final DriverSession driverSession) {
        throw new UnsupportedOperationException("override this method in children, do not invoke this method directly");
    }

    /**
     * Builds the statement against the table named by dataModelName, as returned by table().
     */
    Statement buildSqlParserStatement(String dataModelName,
                                      ModelConfigDTO modelConfigDTO,
                                      Map<String, String> filteredRequestParams,
                                      final DriverSession driverSession);

    ExecutionType statementExecutionType();
}
