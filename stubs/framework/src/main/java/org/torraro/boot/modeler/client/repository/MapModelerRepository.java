package org.torraro.boot.modeler.client.repository;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.pelnetro.core.domain.Page;
import io.pelnetro.core.domain.PageInfo;
import io.pelnetro.mybatis.pagehelper.domain.PageRequest;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;
import org.torraro.boot.modeler.executor.helper.ExecutorEncryptHelper;
import org.torraro.starter.keyencrypt.core.IEncryptionService;

/**
 * Stand-in for the modeler's business-object store, handing on to JDBC on the application's DataSource. A business
 * object is the table named by its code; a field {@code fieldCode} is the column {@code field_code}, and rows come
 * back with their columns as fields. The primary key is the table's. While encryption is on
 * ({@link ExecutorEncryptHelper}), an encrypted value given to it is decrypted before use.
 * <p>
 * A query map holds field values by field code, each field's operator under {@code <field>@query-type}
 * ({@code EQUAL} when absent; also {@code NOT_EQUAL}, {@code GREATER}, {@code GREATER_EQUAL}, {@code LESS},
 * {@code LESS_EQUAL}, {@code LIKE}, {@code NOT_LIKE}, {@code IN}, {@code NOT_IN} with a collection or a comma list,
 * {@code IS_NULL}, {@code IS_NOT_NULL}), and under {@code @query-formula} how the fields join, e.g.
 * {@code (a AND (b OR c))}; without a formula all fields must hold.
 */
public class MapModelerRepository {

    private static final String TYPE_SUFFIX = "@query-type";
    private static final String FORMULA = "@query-formula";
    private static final Pattern TOKEN = Pattern.compile("\\(|\\)|[^\\s()]+");
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final JdbcTemplate jdbcTemplate;
    private final IEncryptionService encryptionService;
    private final Map<String, String> primaryKeys = new ConcurrentHashMap<>();

    public MapModelerRepository(JdbcTemplate jdbcTemplate, IEncryptionService encryptionService) {
        this.jdbcTemplate = jdbcTemplate;
        this.encryptionService = encryptionService;
    }

    public Page<Map<String, Object>> pageAndSort(Long tenantId, String bizObjectCode, Map<String, Object> query,
                                                 PageRequest pageRequest) {
        String table = name(bizObjectCode);
        List<Object> args = new ArrayList<>();
        String where = where(query == null ? Collections.emptyMap() : query, args);
        Number total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + where, Number.class, args.toArray());
        args.add(pageRequest.getSize());
        args.add((long) pageRequest.getPage() * pageRequest.getSize());
        List<Map<String, Object>> rows = rows(jdbcTemplate.query("SELECT * FROM " + table + where + " ORDER BY "
                + primaryKey(table) + " LIMIT ? OFFSET ?", new ColumnMapRowMapper(), args.toArray()));
        return new Page<>(rows, new PageInfo(pageRequest.getPage(), pageRequest.getSize()), total == null ? 0 : total.longValue());
    }

    public Map<String, Object> selectOne(Long tenantId, String bizObjectCode, Map<String, Object> query) {
        String table = name(bizObjectCode);
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        query.forEach((field, value) -> {
            where.append(" AND ").append(column(field)).append(" = ?");
            args.add(plain(table, value));
        });
        List<Map<String, Object>> rows = rows(jdbcTemplate.query("SELECT * FROM " + table + where, new ColumnMapRowMapper(), args.toArray()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Updates each record that has a key, inserting it when no row has that key yet, and inserts each record without
     * one (taking the generated key); gives the saved rows as read back.
     */
    public List<Map<String, Object>> batchSaveByPrimaryKey(Long tenantId, String bizObjectCode, List<Map<String, Object>> records) {
        String table = name(bizObjectCode);
        String key = primaryKey(table);
        List<String> columns = columns(table);
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Map<String, Object> record : records) {
            Map<String, Object> values = new LinkedHashMap<>();
            record.forEach((field, value) -> {
                if (columns.contains(column(field))) {
                    values.put(column(field), plain(table, value));
                }
            });
            Object id = values.get(key);
            int updated = 0;
            if (id != null && values.size() > 1) {
                List<Object> args = new ArrayList<>();
                StringBuilder set = new StringBuilder();
                values.forEach((column, value) -> {
                    if (!column.equals(key)) {
                        set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
                        args.add(value);
                    }
                });
                args.add(id);
                updated = jdbcTemplate.update("UPDATE " + table + " SET " + set + " WHERE " + key + " = ?", args.toArray());
            } else if (id != null) {
                updated = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + key + " = ?", Integer.class, id);
            }
            if (updated == 0) {
                id = insert(table, key, values);
            }
            saved.add(selectOne(tenantId, bizObjectCode, Collections.singletonMap(JdbcUtils.convertUnderscoreNameToPropertyName(key), id)));
        }
        return saved;
    }

    public void batchDeleteByPrimaryKey(Long tenantId, String bizObjectCode, List<Map<String, Object>> records) {
        String table = name(bizObjectCode);
        String key = primaryKey(table);
        String field = JdbcUtils.convertUnderscoreNameToPropertyName(key);
        for (Map<String, Object> record : records) {
            jdbcTemplate.update("DELETE FROM " + table + " WHERE " + key + " = ?", plain(table, record.get(field)));
        }
    }

    private Object insert(String table, String key, Map<String, Object> values) {
        String columns = String.join(", ", values.keySet());
        String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", new String[]{key});
            int i = 1;
            for (Object value : values.values()) {
                statement.setObject(i++, value);
            }
            return statement;
        }, keyHolder);
        Object id = values.get(key);
        if (id == null && keyHolder.getKeys() != null && !keyHolder.getKeys().isEmpty()) {
            id = keyHolder.getKeys().values().iterator().next();
        }
        return id;
    }

    private String where(Map<String, Object> query, List<Object> args) {
        Object formula = query.get(FORMULA);
        if (formula == null || StringUtils.isBlank(formula.toString())) {
            List<String> fields = new ArrayList<>();
            query.keySet().stream().filter(field -> !field.contains("@")).forEach(fields::add);
            formula = String.join(" AND ", fields);
        }
        StringBuilder where = new StringBuilder();
        Matcher tokens = TOKEN.matcher(formula.toString());
        while (tokens.find()) {
            String token = tokens.group();
            if ("(".equals(token) || ")".equals(token)) {
                where.append(token);
            } else if ("AND".equalsIgnoreCase(token) || "OR".equalsIgnoreCase(token)) {
                where.append(' ').append(token.toUpperCase(Locale.ROOT)).append(' ');
            } else {
                where.append(condition(token, query, args));
            }
        }
        return where.length() == 0 ? "" : " WHERE " + where;
    }

    private String condition(String field, Map<String, Object> query, List<Object> args) {
        String column = column(field);
        Object value = query.get(field);
        String operator = Objects.toString(query.get(field + TYPE_SUFFIX), "EQUAL").toUpperCase(Locale.ROOT);
        switch (operator) {
            case "IS_NULL":
                return column + " IS NULL";
            case "IS_NOT_NULL":
                return column + " IS NOT NULL";
            case "IN":
            case "NOT_IN":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList(Objects.toString(value, "").split(","));
                args.addAll(values);
                return column + ("IN".equals(operator) ? " IN (" : " NOT IN (") + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
            case "LIKE":
            case "NOT_LIKE":
                args.add("%" + value + "%");
                return column + ("LIKE".equals(operator) ? " LIKE ?" : " NOT LIKE ?");
            default:
                args.add(value);
                return column + " " + comparison(operator) + " ?";
        }
    }

    private static String comparison(String operator) {
        switch (operator) {
            case "EQUAL":
                return "=";
            case "NOT_EQUAL":
                return "<>";
            case "GREATER":
                return ">";
            case "GREATER_EQUAL":
                return ">=";
            case "LESS":
                return "<";
            case "LESS_EQUAL":
                return "<=";
            default:
                throw new IllegalArgumentException("query type " + operator + " is not supported");
        }
    }

    private Object plain(String table, Object value) {
        if (value instanceof String && ExecutorEncryptHelper.isOpen() && encryptionService.isCipher((String) value)) {
            return encryptionService.decrypt((String) value, table);
        }
        return value;
    }

    private List<Map<String, Object>> rows(List<Map<String, Object>> rows) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> fields = new LinkedHashMap<>();
            row.forEach((column, value) -> fields.put(JdbcUtils.convertUnderscoreNameToPropertyName(column), value));
            result.add(fields);
        }
        return result;
    }

    private String primaryKey(String table) {
        return primaryKeys.computeIfAbsent(table.toUpperCase(Locale.ROOT), upper -> jdbcTemplate.execute((Connection connection) -> {
            DatabaseMetaData metaData = connection.getMetaData();
            for (String name : new String[]{table, upper, table.toLowerCase(Locale.ROOT)}) {
                try (ResultSet keys = metaData.getPrimaryKeys(connection.getCatalog(), null, name)) {
                    if (keys.next()) {
                        return keys.getString("COLUMN_NAME").toLowerCase(Locale.ROOT);
                    }
                }
            }
            throw new IllegalArgumentException("business object " + table + " has no primary key");
        }));
    }

    private List<String> columns(String table) {
        return jdbcTemplate.query("SELECT * FROM " + table + " WHERE 1 = 0", resultSet -> {
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                columns.add(resultSet.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT));
            }
            return columns;
        });
    }

    private static String column(String field) {
        return name(field.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT));
    }

    private static String name(String name) {
        if (!NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("not a name: " + name);
        }
        return name;
    }
}
