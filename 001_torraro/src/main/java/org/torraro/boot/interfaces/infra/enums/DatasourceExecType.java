/*
 * Pairs each datasource operation, including a batch insert, with an HTTP method. A constant is
 * resolved by exact name or by method, and null is returned when nothing matches.
 */
package org.torraro.boot.interfaces.infra.enums;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * 数据源执行类型
 */
public enum DatasourceExecType {
  /**
   * 插入
   * 批量插入
   * 删除
   * 更新
   * 查询
   */
  INSERT(HttpMethod.POST),
  /**
   * Shares POST with INSERT, so resolve(HttpMethod) never returns it; only a lookup by name
   * reaches it.
   */
  BATCH_INSERT(HttpMethod.POST),
  DELETE(HttpMethod.DELETE),
  UPDATE(HttpMethod.PUT),
  SELECT(HttpMethod.GET);

  private final static Map<String, DatasourceExecType> MAPPINGS;

  static {
    MAPPINGS = new HashMap<>(8);
    for (DatasourceExecType datasourceExecType: values()) {
      MAPPINGS.put(datasourceExecType.name(), datasourceExecType);
    }
  }

  @Nullable
  public static DatasourceExecType resolve(@Nullable String type) {
    return (type != null ? MAPPINGS.get(type) : null);
  }

  @Nullable
  public static DatasourceExecType resolve(@NonNull HttpMethod httpMethod) {
    // Walks values() in declaration order and keeps the first match, so POST yields INSERT because
    // INSERT is declared before BATCH_INSERT.
    return Arrays.stream(values()).filter(execType -> Objects.equals(execType.getHttpMethod(), httpMethod)).findFirst().orElse(null);
  }

  private final HttpMethod httpMethod;

  private DatasourceExecType(HttpMethod httpMethod) {
    this.httpMethod = httpMethod;
  }

  public HttpMethod getHttpMethod() {
    return httpMethod;
  }
}
