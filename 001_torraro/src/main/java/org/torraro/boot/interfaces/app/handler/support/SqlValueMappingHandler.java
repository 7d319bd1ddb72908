/*
 * Fills one configured field of each target object in a data map with a single value returned by a
 * configured SQL statement, run on a tenant's data source. mappingDataMap picks the target
 * objects, and the wrapper method walks nested lists down to maps. For each map a parameter map is
 * built, bindParameters turns the SQL template into a parameterized statement with an argument
 * list, and queryResult runs it through a DriverSession. Query results are cached per call by SQL
 * and arguments, while driver sessions are cached across calls by data source and tenant.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.underscore.lodash.U;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.driver.app.service.DriverSessionService;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.constant.SpelParserContext;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.starter.driver.core.session.DriverSession;
import org.torraro.starter.driver.core.session.SqlResponse;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ParserContext;
import org.springframework.expression.common.CompositeStringExpression;
import org.springframework.expression.common.LiteralExpression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.DataBindingPropertyAccessor;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.stereotype.Component;

/**
 * sql提值处理程序
 *
 * @see SpringExpressionUtils
 *
 */
@Component
@ConditionalOnClass(name = {"org.torraro.boot.driver.app.service.DriverSessionService"})
public class SqlValueMappingHandler extends AbstractValueMappingHandler {
    // The user details are exposed to the SQL only when its text contains this prefix.
    private static final String USER_DETAILS_PARAM_PREFIX = "userDetails.";
    // The request parameter map is exposed only when the SQL text contains this prefix.
    private static final String REQUEST_PARAM_PREFIX = "request.";
    // Finds a DATE, TIME or TIMESTAMP keyword at the end of the SQL built so far, so that a quoted
    // literal following it can be bound as a cast.
    private static final Pattern TYPED_LITERAL = Pattern.compile("\\b(DATE|TIME|TIMESTAMP)\\s*$", Pattern.CASE_INSENSITIVE);

    // Shared across calls, with keys of the form "datasourceCode:tenantId".
    @Resource
    private Cache<Object, Object> driverSessionCache;
    // Opens a session on a cache miss.
    @Resource(type = DriverSessionService.class)
    private DriverSessionService driverSessionService;

    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, final ValueMappingLineConfigVO config, final ApiInvokeContext apiInvokeContext) {
        // Checked outside the try block, so a missing statement is not wrapped.
        Objects.requireNonNull(config.getCastSql(), "data cast sql must not be null");

        final Long tenantId = config.getTenantId();
        final String castSql = config.getCastSql();
        final String field = config.getCastField();
        final String schema = config.getCastDatasourceSchema();
        final String datasourceCode = config.getCastDatasourceCode();
        final Map<String, Object> mappingDataCache = new HashMap<>();

        try {
            // 特殊处理，如果根节点数组
            if (isRootArray(dataMap)) {
                // Each root array element is cast to a map and handled on its own, with itself as
                // "result".
                List<?> dataMapListWrapper = (List<?>) dataMap.get("value");
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    Map<String, Object> idataMap = (Map) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapValueDataMappingDynamicDataSource(rootObj, idataMap, field, tenantId, datasourceCode, schema,
                            castSql, mappingDataCache, apiInvokeContext);
                }
                return;
            }

            // SPEL兼容，直接请求端的参数/响应JSON，单结构的解析（没有列表数组格式）
            Object rootObj = StringUtils.isNotEmpty(config.getCastRoot())
                    ? (StringUtils.startsWith(config.getCastRoot(), "$.")
                    ? jsonPathParse(dataMap, config.getCastRoot())
                    : U.get(dataMap, config.getCastRoot()))
                    : dataMap;
            // The root is a "$." JSON path, a U.get path, or the whole map when no cast root is
            // set; a null root skips the mapping.
            if (rootObj != null) {
                innerWrapperMapValueDataMappingDynamicDataSource(rootObj, dataMap, field, tenantId, datasourceCode, schema, castSql,
                        mappingDataCache, apiInvokeContext);
            }
        } catch (Exception ex) {
            // Any failure reaches the caller as a RuntimeException carrying the cause's message.
            throw new RuntimeException("sql cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    // Same walk as the value-set handler: nested lists recurse, maps are mapped, and other
    // elements are ignored.
    private void innerWrapperMapValueDataMappingDynamicDataSource(Object rootObj, Map<String, Object> dataMap, String field, Long tenantId,
                                                                  String datasourceCode, String schema, String castSql, Map<String, Object> mappingDataCache,
                                                                  ApiInvokeContext apiInvokeContext) {
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    innerMapValueDataMappingDynamicDatasource(nestedObject, dataMap, field, tenantId, datasourceCode, schema, castSql,
                            mappingDataCache, apiInvokeContext);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapValueDataMappingDynamicDataSource(nestedObject, dataMap, field, tenantId, datasourceCode, schema,
                            castSql, mappingDataCache, apiInvokeContext);
                }
            }
        } else {
            innerMapValueDataMappingDynamicDatasource(rootObj, dataMap, field, tenantId, datasourceCode, schema, castSql,
                    mappingDataCache, apiInvokeContext);
        }
    }

    private void innerMapValueDataMappingDynamicDatasource(Object rootObj, Map<String, Object> dataMap, String field, Long tenantId,
                                                           String datasourceCode, String schema, String castSql, Map<String, Object> mappingDataCache,
                                                           ApiInvokeContext apiInvokeContext) {
        // The object's own fields go in first, so putIfAbsent keeps an object field named
        // userDetails, request or result.
        Map<String, Object> params = new HashMap<>(16);
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        params.putAll((Map<String, Object>) rootObj);
        if (castSql.contains(USER_DETAILS_PARAM_PREFIX)) {
            // With no logged-in user an empty map is used under userDetails.
            params.putIfAbsent("userDetails", Objects.isNull(userDetails) ? new HashMap<String, Object>(2) : userDetails);
        }
        if (castSql.contains(REQUEST_PARAM_PREFIX)) {
            // Falls back to an empty map when the context holds no request payload.
            params.putIfAbsent("request", Optional.ofNullable(apiInvokeContext.getRequestPayloadDTO())
                    .map(RequestPayloadDTO::getRequestParamMap).orElseGet(HashMap::new));
        }
        params.putIfAbsent("result", dataMap);

        // 解析, 值作为参数绑定
        List<Object> args = new ArrayList<>();
        // args is filled in the same order as the "?" markers in the returned SQL.
        String parameterizedCastSql = bindParameters(castSql, params, args);
        Object rs = queryResult(tenantId, datasourceCode, schema, parameterizedCastSql, args, mappingDataCache);

        logger.info("  - translate data result: [{}], datasourceCode: [{}], schema: [{}],  using sql: [{}], args: {}",
                new Object[]{Objects.isNull(rs) ? "null" : rs, datasourceCode, schema, parameterizedCastSql, args});
        // The value goes into the target object and is null when the query returned no row.
        U.set((Map) rootObj, field, rs);
    }

    /**
     * The cast SQL with a "?" for each value of its template, the values added to args in order. A value outside
     * quotes is bound as it is, a collection as one "?" for each element; a quoted literal holding values, such as
     * '%${name}%', is bound as one text, and a DATE, TIME or TIMESTAMP literal as a cast of that text.
     */
    private String bindParameters(String castSql, Map<String, Object> params, List<Object> args) {
        // The first matching prefix in this fixed order decides the template syntax, then "#{",
        // and otherwise the brace context.
        ParserContext parserContext = castSql.contains(SpelParserContext.SPEL_SPECIAL_PREFIX) ? SpelParserContext.SPEL_SPECIAL_PARSER_CONTEXT
                : castSql.contains(SpelParserContext.SPEL_PREFIX) ? SpelParserContext.SPEL_PARSER_CONTEXT
                : castSql.contains(SpelParserContext.FREEMARKER_PREFIX) ? SpelParserContext.FREEMARKER_PARSER_CONTEXT
                : castSql.contains("#{") ? ParserContext.TEMPLATE_EXPRESSION : SpelParserContext.BRACE_PARSER_CONTEXT;
        // Parses the SQL into alternating literal and expression parts.
        Expression template = new SpelExpressionParser().parseExpression(castSql, parserContext);
        SpringExpressionUtils.initFunction(params);
        // Map keys read as properties, bean properties and instance methods are available, and
        // each parameter is also set as a #variable.
        EvaluationContext evaluationContext = SimpleEvaluationContext
                .forPropertyAccessors(new MapAccessor(), DataBindingPropertyAccessor.forReadWriteAccess())
                .withInstanceMethods()
                .withRootObject(params)
                .build();
        params.forEach(evaluationContext::setVariable);
        StringBuilder sql = new StringBuilder();
        StringBuilder quoted = new StringBuilder();
        char quote = 0;
        boolean quotedValue = false;
        // A template with a single part is not composite, so it is wrapped into a one-element
        // array.
        for (Expression part : template instanceof CompositeStringExpression
                ? ((CompositeStringExpression) template).getExpressions() : new Expression[]{template}) {
            if (!(part instanceof LiteralExpression)) {
                if (quote == 0) {
                    Object value = part.getValue(evaluationContext);
                    // Outside quotes a collection expands, so [1,2,3] gives "?, ?, ?" and three
                    // args; an empty collection adds no marker, and null binds one null.
                    Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
                    sql.append(StringUtils.repeat("?", ", ", values.size()));
                    args.addAll(values);
                } else {
                    // Inside quotes the value is added to the quoted text, with null as "".
                    quoted.append(StringUtils.defaultString(part.getValue(evaluationContext, String.class)));
                    quotedValue = true;
                }
                continue;
            }
            String text = part.getExpressionString();
            // Quote state carries over between parts, so a quote opened in one literal can close
            // in a later one.
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // The quoted text is buffered and written only once its closing quote shows
                // whether it held any value.
                if (quote == 0 && (c == '\'' || c == '"')) {
                    quote = c;
                    quoted.setLength(0);
                    quotedValue = false;
                } else if (quote == 0) {
                    sql.append(c);
                } else if (c == quote && i + 1 < text.length() && text.charAt(i + 1) == quote) {
                    quoted.append(c);
                    i++;
                } else if (c == quote && quotedValue) {
                    // "name LIKE '%${n}%'" with n "ab" gives "name LIKE ?" with arg "%ab%"; "d =
                    // DATE '${x}'" gives "d = CAST(? AS DATE)".
                    Matcher typed = TYPED_LITERAL.matcher(sql);
                    if (typed.find()) {
                        sql.replace(typed.start(), sql.length(), "CAST(? AS " + typed.group(1) + ")");
                    } else {
                        sql.append('?');
                    }
                    args.add(quoted.toString());
                    quote = 0;
                } else if (c == quote) {
                    // A literal without values is written back as SQL, with its quote characters
                    // doubled again.
                    sql.append(quote).append(StringUtils.replace(quoted.toString(), String.valueOf(quote), quote + String.valueOf(quote))).append(quote);
                    quote = 0;
                } else {
                    quoted.append(c);
                }
            }
        }
        // an unclosed quote stays unclosed, without its text
        return quote == 0 ? sql.toString() : sql.append(quote).toString();
    }

    private Object queryResult(Long tenantId, String datasourceCode, String schema, String castSql, List<Object> args,
                               Map<String, Object> mappingDataCache) {
        // The key is the SQL plus the args' list text, such as "select name from t where id =
        // ?[5]".
        String cacheKey = castSql + args;
        if (mappingDataCache.containsKey(cacheKey)) {
            return mappingDataCache.get(cacheKey);
        }
        Map<String, Object> resultMap;
        try {
            DriverSession driverSession = loadDriverSession(tenantId, datasourceCode);
            // A failed response on any data source aborts the mapping; otherwise one row is taken
            // from the returned data.
            Map<String, SqlResponse> dsResultMap = driverSession.executeAllDetail(schema, castSql, args.toArray());
            resultMap = (Map) dsResultMap.values().stream()
                    .map(resp -> {
                        if (!resp.getIsSuccess()) {
                            throw new IllegalStateException("sql execute failed on datasource: " + datasourceCode);
                        }
                        return resp.getData();
                    })
                    .flatMap(Collection::stream)
                    .findAny()
                    .orElse(null);
        } catch (Exception ex) {
            throw new RuntimeException("inner process sql cast exception, maybe cause: " + ex.getMessage(), ex);
        }
        // The first value the row map yields becomes the result, and null when there is no row.
        Object rs = Optional.ofNullable(resultMap)
                .flatMap(m -> m.values().stream().findFirst())
                .orElse(null);
        // Null is cached too, so a statement with no rows runs only once per call.
        mappingDataCache.put(cacheKey, rs);
        return rs;
    }

    private DriverSession loadDriverSession(final Long tenantId, final String datasourceCode) {
        // Gives keys such as "DS1:7"; requireNonNull throws inside the loader when the service
        // returns no session.
        String joinKey = String.join(":", datasourceCode, tenantId.toString());
        return (DriverSession) driverSessionCache.get(joinKey, key -> Objects.requireNonNull(
                driverSessionService.getDriverSession(tenantId, datasourceCode)
        ));
    }

    @Override
    public PacketValueMappingTypeEnum mappingType() {
        // Ties this handler to the SQL mapping type.
        return PacketValueMappingTypeEnum.SQL;
    }


}
