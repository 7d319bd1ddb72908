package org.torraro.starter.driver.core.session;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's outcome of one SQL statement: whether it ran, and its rows (or, for an update, one
 * row holding {@code update_count}).
 */
public class SqlResponse {

    private final List<Map<String, Object>> data;
    private final Boolean isSuccess;

    public SqlResponse(List<Map<String, Object>> data, Boolean isSuccess) {
        this.data = data;
        this.isSuccess = isSuccess;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }
}
