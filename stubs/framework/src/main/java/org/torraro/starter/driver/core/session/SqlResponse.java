package org.torraro.starter.driver.core.session;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's outcome of one SQL statement: its rows (or, for an update, one row holding
 * {@code update_count}), or the error that stopped it.
 */
public class SqlResponse {

    private String sql;
    private List<Map<String, Object>> data;
    private Boolean isSuccess;
    private String error;

    public SqlResponse(String sql, List<Map<String, Object>> data, Boolean isSuccess, String error) {
        this.sql = sql;
        this.data = data;
        this.isSuccess = isSuccess;
        this.error = error;
    }

    public String getSql() {
        return sql;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public String getError() {
        return error;
    }
}
