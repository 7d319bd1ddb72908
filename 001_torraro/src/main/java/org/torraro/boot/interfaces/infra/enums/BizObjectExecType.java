/*
 * Pairs each business-object operation with the HTTP method that carries it. A constant can be
 * resolved from its exact name or from an HTTP method, and both lookups return null when nothing
 * matches.
 */
package org.torraro.boot.interfaces.infra.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public enum BizObjectExecType {

    INSERT(HttpMethod.POST),
    DELETE(HttpMethod.DELETE),
    UPDATE(HttpMethod.PUT),
    SELECT(HttpMethod.GET);

    private final static Map<String, BizObjectExecType> MAPPINGS;

    static {
        // The name table is filled once when the class loads. Keys are the exact constant names,
        // so "insert" in lower case resolves to null.
        MAPPINGS = new HashMap<>(4);
        for (BizObjectExecType datasourceExecType: values()) {
            MAPPINGS.put(datasourceExecType.name(), datasourceExecType);
        }
    }

    @Nullable
    public static BizObjectExecType resolve(@Nullable String type) {
        return (type != null ? MAPPINGS.get(type) : null);
    }

    @Nullable
    public static BizObjectExecType resolve(@NonNull HttpMethod httpMethod) {
        // Scans the name table for the constant whose method equals the argument. Each of the four
        // methods belongs to one constant, so PUT always gives UPDATE.
        return MAPPINGS.entrySet().stream().filter(entry -> Objects.equals(entry.getValue().getHttpMethod(), httpMethod)).map(entry -> BizObjectExecType.resolve(entry.getKey())).findAny().orElse(null);
    }

    private final HttpMethod httpMethod;

    BizObjectExecType(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }
}
