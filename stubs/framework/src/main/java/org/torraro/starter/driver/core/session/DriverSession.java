package org.torraro.starter.driver.core.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Stand-in for the framework's session on a datasource, handing the SQL on to JDBC. A schema given to a call is set
 * on the connection first. A text of several statements is split at the semicolons outside quotes; a query gives
 * its rows, any other statement one row holding its {@code update_count}.
 */
public class DriverSession {

    private final DataSource dataSource;

    public DriverSession(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String currentDB() {
        return execute(null, Connection::getSchema);
    }

    public List<Map<String, Object>> executeOneQuery(String schema, String sql) {
        return execute(schema, connection -> run(connection, sql));
    }

    /**
     * The page of the query's rows; the total comes from counting the query's rows.
     */
    public Page<Map<String, Object>> executeOneQuery(String schema, String sql, Pageable pageable) {
        return execute(schema, connection -> {
            Number total = (Number) run(connection, "SELECT COUNT(*) FROM (" + sql + ") PAGE_COUNT").get(0).values().iterator().next();
            try (PreparedStatement statement = connection.prepareStatement(sql + " LIMIT ? OFFSET ?")) {
                statement.setInt(1, pageable.getPageSize());
                statement.setLong(2, pageable.getOffset());
                try (ResultSet resultSet = statement.executeQuery()) {
                    return new PageImpl<>(new RowMapperResultSetExtractor<>(new ColumnMapRowMapper()).extractData(resultSet),
                            pageable, total.longValue());
                }
            }
        });
    }

    public int executeOneUpdate(String schema, String sql) {
        return execute(schema, connection -> {
            try (Statement statement = connection.createStatement()) {
                return statement.executeUpdate(sql);
            }
        });
    }

    /**
     * Runs every statement of the text, each giving its rows.
     *
     * @param transactionFlag all statements commit together, or none does
     * @param resultFlag      the rows are kept; else each statement gives an empty list
     * @param stopOnError     the first failing statement ends the run with its error; else the failing statement
     *                        gives an empty list and the next runs
     */
    public List<List<Map<String, Object>>> executeAll(String schema, String sql, boolean transactionFlag,
                                                      boolean resultFlag, boolean stopOnError) {
        return execute(schema, connection -> {
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(!transactionFlag);
            try {
                List<List<Map<String, Object>>> results = new ArrayList<>();
                for (String statement : split(sql)) {
                    List<Map<String, Object>> rows;
                    try {
                        rows = run(connection, statement);
                    } catch (SQLException e) {
                        if (stopOnError) {
                            throw e;
                        }
                        rows = Collections.emptyList();
                    }
                    results.add(resultFlag ? rows : Collections.emptyList());
                }
                if (transactionFlag) {
                    connection.commit();
                }
                return results;
            } catch (SQLException | RuntimeException e) {
                if (transactionFlag) {
                    connection.rollback();
                }
                throw e;
            } finally {
                connection.setAutoCommit(autoCommit);
            }
        });
    }

    /**
     * Every statement of the text by its SQL, each with its rows, or failed with none; a failure does not stop the
     * rest. The arguments are bound in order, each statement taking one for each "?" outside quotes.
     */
    public Map<String, SqlResponse> executeAllDetail(String schema, String sql, Object... args) {
        return execute(schema, connection -> {
            Map<String, SqlResponse> responses = new LinkedHashMap<>();
            int next = 0;
            for (String statement : split(sql)) {
                int count = (int) statement.replaceAll("'[^']*'|\"[^\"]*\"", "").chars().filter(c -> c == '?').count();
                Object[] statementArgs = Arrays.copyOfRange(args, next, next + count);
                next += count;
                try {
                    responses.put(statement, new SqlResponse(run(connection, statement, statementArgs), true));
                } catch (SQLException e) {
                    responses.put(statement, new SqlResponse(Collections.emptyList(), false));
                }
            }
            return responses;
        });
    }

    /**
     * A SQL expression reading the quoted date literal, with the format (Oracle style) when one is given.
     */
    public String toDate(String quotedLiteral, String format) {
        return format == null ? "CAST(" + quotedLiteral + " AS TIMESTAMP)"
                : "TO_DATE(" + quotedLiteral + ", '" + format.replace("'", "''") + "')";
    }

    private List<Map<String, Object>> run(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            if (statement.execute()) {
                try (ResultSet resultSet = statement.getResultSet()) {
                    return new RowMapperResultSetExtractor<>(new ColumnMapRowMapper()).extractData(resultSet);
                }
            }
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("update_count", statement.getUpdateCount());
            return Collections.singletonList(count);
        }
    }

    private <T> T execute(String schema, SqlWork<T> work) {
        Connection connection = DataSourceUtils.getConnection(dataSource);
        String previousSchema = null;
        try {
            if (StringUtils.isNotBlank(schema) && !schema.equals(connection.getSchema())) {
                previousSchema = connection.getSchema();
                connection.setSchema(schema);
            }
            return work.run(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            try {
                if (previousSchema != null) {
                    connection.setSchema(previousSchema);
                }
            } catch (SQLException ignored) {
                // the connection is given back all the same
            }
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }

    private static List<String> split(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ';') {
                addStatement(statements, current);
                continue;
            }
            current.append(c);
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        if (StringUtils.isNotBlank(current)) {
            statements.add(current.toString().trim());
        }
        current.setLength(0);
    }

    private interface SqlWork<T> {
        T run(Connection connection) throws SQLException;
    }
}
