/*
 * Turns a data-source interface request into one SQL string and runs it on a driver session.
 * constructRequestData first calls modelPreValidation, which rejects bad payloads and writes the
 * resolved execution type onto the shared ModelConfigDTO. It then gathers request parameters
 * through getRequestParams, keeps the ones the model allows, and passes them to buildSql, which
 * reads that stored type to pick a statement builder. For SQL expressions the expression text is
 * rendered with FreeMarker twice: first with pattern-filtered request values, then with user
 * details. doInvoke hands the finished SQL to DsInvokeClient, and loadDriverSession reuses
 * sessions from a cache keyed by datasource code and tenant.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.benmanes.caffeine.cache.Cache;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.jsqlparser.statement.Statement;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.driver.app.service.DriverSessionService;
import org.torraro.boot.interfaces.ds.dto.ModelConfigDTO;
import org.torraro.boot.interfaces.ds.dto.ModelFieldDTO;
import org.torraro.boot.interfaces.ds.dto.ModelRequestParamDTO;
import org.torraro.boot.interfaces.ds.enums.ExecutionType;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilder;
import org.torraro.boot.interfaces.ds.statement.SqlParserStatementBuilderManager;
import org.torraro.boot.interfaces.helper.FreeMarkerHelper;
import org.torraro.boot.interfaces.infra.enums.DatasourceExecType;
import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.DsExprType;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.invoke.category.DsInvokeClient;
import org.torraro.boot.interfaces.sdk.invoke.category.abstracts.AbstractDsInvoker;
import org.torraro.core.message.MessageAccessor;
import org.torraro.core.util.AssertUtils;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.integration.sdk.exception.MissRequiredParamsException;
import org.torraro.starter.driver.core.session.DriverSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 数据源接口调用器
 *
 */
// 必须要数据源插件， 否则不启用
@Service
@ConditionalOnClass(name = "org.torraro.boot.driver.app.service.DriverSessionService")
public class DsInterfaceInvoker extends AbstractDsInvoker<String> implements InternalMonitorEndpoint {

    private static final Logger log = LoggerFactory.getLogger(DsInterfaceInvoker.class);
    /**
     * Matches whole-word SQL keywords (case-insensitive, so AND and And both match) or any of the
     * listed symbol characters; filterSqlInjection drops a value when find() hits anywhere in it.
     * Because keywords need word boundaries, "order" passes while "a or b" is dropped, and a value
     * such as O'Brien is dropped for its quote.
     */
    Pattern pattern = Pattern.compile("\\b(and|exec|insert|select|drop|grant|alter|delete|update|count|chr|mid|master" +
            "|truncate|char|declare|or)\\b|(\\*|;|\\+|'|\u0025)", Pattern.CASE_INSENSITIVE);

    private final DsInvokeClient dsInvokeClient;
    private final DriverSessionService driverSessionService;
    private final SqlParserStatementBuilderManager sqlParserStatementBuilderManager;
    private final ObjectMapper objectMapper;

    @Autowired
    public DsInterfaceInvoker(DsInvokeClient dsInvokeClient,
                              DriverSessionService driverSessionService,
                              SqlParserStatementBuilderManager sqlParserStatementBuilderManager,
                              ObjectMapper objectMapper) {
        this.dsInvokeClient = dsInvokeClient;
        this.driverSessionService = driverSessionService;
        this.sqlParserStatementBuilderManager = sqlParserStatementBuilderManager;
        this.objectMapper = objectMapper;
    }

    /**
     * Cache of driver sessions keyed by "datasourceCode:tenantId", set by field injection after
     * the constructor has run, so it must not be read from the constructor.
     */
    @Resource
    private Cache<Object, Object> driverSessionCache;

    @Override
    protected String constructRequestData(ModelConfigDTO modelConfigDTO, RequestPayloadDTO requestPayloadDTO, final DriverSession driverSession) {

        // Every later step dereferences the config, so a missing one fails here with the localized
        // not-exists message.
        Optional.ofNullable(modelConfigDTO).orElseThrow(() -> new CommonException(MessageAccessor.getMessage("error.hitf.ds.model_config_not_exists").getDesc()));

        // Must run before buildSql: it guarantees a non-null dsExecType and stores its name on the
        // config, which buildSql reads back through getDsExecType.
        modelPreValidation(modelConfigDTO, requestPayloadDTO);

        // 获取实际请求数据源操作
        DatasourceExecType dsExecType = DatasourceExecType.resolve(Objects.toString(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.DS).get("dsExecType")));

        // 解析传入的参数的paramName
        List<String> paramNames = modelConfigDTO.getModelFieldList().stream().map(ModelFieldDTO::getFieldName).collect(Collectors.toList());
        // Model field names are always accepted; request params declared for this execution type
        // are added, matched on the exact enum name, and null names are skipped.
        if (dsExecType != null) {
            paramNames.addAll(modelConfigDTO.getModelRequestParamList().stream()
                    .filter(modelRequestParamDTO -> dsExecType.name().equals(modelRequestParamDTO.getParamCategory()))
                    .map(ModelRequestParamDTO::getParamName).filter(Objects::nonNull).collect(Collectors.toList()));
        }

        // 解析传入的参数的值
        Map<String, String> requestParamMap = Optional.ofNullable(getRequestParams(dsExecType, requestPayloadDTO)).orElse(new HashMap<>());
        // For UPDATE, INSERT and BATCH_INSERT every entry passes whatever its key, since
        // INSERT-style keys are row indexes from parseRecord that no declared name would match.
        // For SELECT and DELETE only listed names survive, e.g. SELECT {id=1, x=2} with paramNames
        // [id] yields {id=1}.
        Map<String, String> filteredRequestParams = requestParamMap
                .entrySet()
                .stream()
                .filter(v -> paramNames.contains(v.getKey()) || (dsExecType == DatasourceExecType.UPDATE || dsExecType == DatasourceExecType.INSERT || dsExecType == DatasourceExecType.BATCH_INSERT))
                .collect(HashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), HashMap::putAll);
        // Only SQL expressions are pre-rendered: FreeMarker fills placeholders from the request
        // map after filterSqlInjection has removed null or pattern-matching values, and the result
        // replaces exprContent on the config. An unknown exprType throws IllegalArgumentException
        // here, before buildSql is reached.
        if (DsExprType.SQL.equals(DsExprType.valueOf(modelConfigDTO.getExprType()))) {
            modelConfigDTO.setExprContent(FreeMarkerHelper.replaceParamValue(filterSqlInjection(requestParamMap), modelConfigDTO.getExprContent()));
        }
        // The statement builder receives filteredRequestParams, not the pattern-filtered map used
        // for rendering.
        return buildSql(filteredRequestParams, modelConfigDTO, driverSession);
    }

    /**
     * Returns a new map without entries whose value is null or contains a pattern match; keys are
     * not checked. E.g. {a="1", b="x or y", c=null} gives {a="1"}.
     */
    private Map<String, String> filterSqlInjection(Map<String, String> requestParamMap) {

        return requestParamMap.entrySet().stream()
                .filter(entry -> Objects.nonNull(entry.getValue()) && !pattern.matcher(entry.getValue()).find())
                .collect(HashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), HashMap::putAll);

    }

    /**
     * 数据源调用前置修正
     * datasourceExecType为数据库执行类型
     */
    private void modelPreValidation(ModelConfigDTO modelConfigDTO, RequestPayloadDTO requestPayloadDTO) {

        if (log.isDebugEnabled()) {
            log.debug(">>>>>>>>>>> modelConfigDTO={} <<<<<<<<<<", modelConfigDTO);
        }

        // The three checks walk extraAttributes, then the DS entry, then dsExecType, so each get
        // below is non-null; all fail with the same missing-execution-type message.
        if (Objects.isNull(requestPayloadDTO.getExtraAttributes())) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.missing_ds_execution_type").getDesc());
        }

        if (Objects.isNull(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.DS))) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.missing_ds_execution_type").getDesc());
        }

        if (Objects.isNull(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.DS).get("dsExecType"))) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.missing_ds_execution_type").getDesc());
        }

        // A null from resolve is rejected with the same message; the enum name is then written
        // onto the config for buildSql.
        DatasourceExecType dsExecType = DatasourceExecType.resolve(Objects.toString(requestPayloadDTO.getExtraAttributes().get(ServiceCategory.DS).get("dsExecType")));
        AssertUtils.notNull(dsExecType, MessageAccessor.getMessage("error.hitf.ds.missing_ds_execution_type").getDesc());
        modelConfigDTO.setDsExecType(dsExecType.name());

        // 验证请求数据源执行操作，与实际传入信息对应
        Set<ExecutionType> allowedExecutionType = modelConfigDTO.getAllowedExecutionType();
        // ExecutionType.valueOf needs a constant with the same name as the DatasourceExecType,
        // otherwise it throws IllegalArgumentException; the model's allowed set then gates the
        // operation.
        ExecutionType actualExecutionType = ExecutionType.valueOf(dsExecType.name());
        if (!allowedExecutionType.contains(actualExecutionType)) {
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.ds_execution_type_forbidden").getDesc());
        }

        // 验证必输参数
        Map<String, String> requestParamMap = getRequestParams(dsExecType, requestPayloadDTO);
        // SELECT & INSERT 可允许不传请求参数，其他暂不修改
        if (MapUtils.isEmpty(requestParamMap) && ExecutionType.SELECT != actualExecutionType && ExecutionType.INSERT != actualExecutionType) {
            // Reached when the payload yields no parameters for any type other than SELECT or
            // INSERT, which may run with none.
            throw new CommonException(MessageAccessor.getMessage("error.hitf.ds.missing_params_for_execution").getDesc());
        }


        // Collects required params declared for this execution type (category compared ignoring
        // case) whose value is absent or blank, joined by commas, e.g. "code,name"; an empty
        // request map makes every required param count as missing.
        String missingRequiredParams = modelConfigDTO.getModelRequestParamList().stream()
                .filter(param -> dsExecType.name().equalsIgnoreCase(param.getParamCategory()))
                .filter(param -> param.getRequiredFlag() && StringUtils.isBlank(requestParamMap.get(param.getParamName())))
                .map(ModelRequestParamDTO::getParamName)
                .collect(Collectors.joining(","));
        if (StringUtils.isNotBlank(missingRequiredParams)) {
            throw new MissRequiredParamsException("error.hitf.ds.missing_required_params", missingRequiredParams);
        }
    }

    /**
     * Narrows the config's request param list in place to the current execution type, then builds
     * a parsed Statement whose toString is the returned SQL. DBO expressions go to
     * buildSqlParserStatement, SQL expressions to buildParserSqlStatement after a second
     * FreeMarker pass.
     */
    private String buildSql(final Map<String, String> filteredRequestParams, final ModelConfigDTO modelConfigDTO,
                            final DriverSession driverSession) {
        String exprType = modelConfigDTO.getExprType();
        String dsExecType = modelConfigDTO.getDsExecType();

        // 过滤掉与该执行类型不同的输入项
        modelConfigDTO.setModelRequestParamList(modelConfigDTO
                .getModelRequestParamList()
                .stream()
                .filter(param -> StringUtils.equalsIgnoreCase(param.getParamCategory(), dsExecType))
                .collect(Collectors.toList()));

        try {
            DsExprType dsExprType = DsExprType.valueOf(exprType);

            Statement executionStatement = null;

            ExecutionType executionType = ExecutionType.valueOf(dsExecType);
            // BATCH_INSERT has no builder of its own and uses the INSERT builder.
            SqlParserStatementBuilder statementBuilder = sqlParserStatementBuilderManager.loadBuilder(
                    ExecutionType.BATCH_INSERT == executionType ? ExecutionType.INSERT : executionType);

            switch (dsExprType) {
                case DBO:
                    String dbo = modelConfigDTO.getExprContent();
                    executionStatement = statementBuilder.buildSqlParserStatement(dbo, modelConfigDTO, filteredRequestParams, driverSession);
                    break;
                case SQL:
                    String sql = modelConfigDTO.getExprContent();
                    // Second FreeMarker pass exposes only what DetailsHelper.getUserDetails
                    // returns, under the key userDetails; request values were already substituted
                    // in constructRequestData.
                    sql = FreeMarkerHelper.replaceParamValue(new HashMap<String, Object>() {
                        {
                            put("userDetails", DetailsHelper.getUserDetails());
                        }
                    }, sql);
                    executionStatement = statementBuilder.buildParserSqlStatement(sql, modelConfigDTO, filteredRequestParams, driverSession);
                    break;
                default:
                    break;
            }

            String sql = executionStatement.toString();

            if (log.isInfoEnabled()) {
                log.info("<<<<<<<<<<<<<<<<<<<<<<<<<<DS Execute SQL=[{}]>>>>>>>>>>>>>>>>>>>>>>>>>>", sql);
            }

            return sql;

        } catch (IllegalArgumentException iae) {
            // Also catches IllegalArgumentException thrown by valueOf or inside the builders; all
            // are reported with the forbidden-type message and exprType as argument.
            log.error("Unsupported Expr Type", iae);
            throw new CommonException(MessageAccessor.getMessage(
                    "error.hitf.ds.ds_execution_type_forbidden").getDesc(), exprType);
        }
    }

    @Override
    protected ResponseData<String> doInvoke(Pageable pageable, Map<String, String> requestMap, DatasourceExecType datasourceExecType,
                                            String sql, DriverSession driverSession, ApiInvokeContext apiInvokeContext) {
        // Carries the execution type and raw request map; DsInvokeClient uses the type to choose
        // query, update or batch execution.
        RequestData<String> requestData = RequestData.<String>newBuilder()
                .datasourcExecType(datasourceExecType)
                .addRequestParams(requestMap)
                .build();
        return dsInvokeClient.invoke(requestData, pageable, sql, driverSession, apiInvokeContext);
    }

    /**
     * 获取或创建 driverSession
     */
    @Override
    protected DriverSession loadDriverSession(ModelConfigDTO modelConfigDTO) {
        // Key is "datasourceCode:tenantId", e.g. "crm:12". requireNonNull turns a null session
        // from the service into NullPointerException, and Caffeine computes the session once per
        // key while it stays cached.
        Long tenantId = Objects.requireNonNull(modelConfigDTO).getTenantId();
        String datasourceCode = Objects.requireNonNull(modelConfigDTO.getDatasourceVO()).getDatasourceCode();
        String joinKey = String.join(":", datasourceCode, tenantId.toString());

        return (DriverSession) driverSessionCache.get(joinKey, key -> Objects.requireNonNull(driverSessionService.getDriverSession(tenantId, datasourceCode)));
    }


    /**
     * 获取json格式的请求参数
     */
    private Map<String, String> getRequestParams(DatasourceExecType executionType, RequestPayloadDTO requestPayloadDTO) {
        // SELECT uses the request param map, copied into a new HashMap so later changes do not
        // touch the DTO; other types parse the JSON payload, and a blank payload gives an empty
        // immutable map.
        if (DatasourceExecType.SELECT.equals(executionType)) {
            return new HashMap<>(Optional.ofNullable(requestPayloadDTO.getRequestParamMap()).orElse(new HashMap<>()));
        }

        String payload = requestPayloadDTO.getPayload();
        if (StringUtils.isBlank(payload)) {
            return Collections.emptyMap();
        }
        // UPDATE 与 DELETE 由一行数据的字段名构建一条语句
        if (DatasourceExecType.UPDATE.equals(executionType) || DatasourceExecType.DELETE.equals(executionType)) {
            // UPDATE and DELETE expect one JSON object of string values, e.g.
            // {"id":"7","name":"a"}; any parse failure becomes CommonException.
            try {
                return objectMapper.readValue(payload, new TypeReference<Map<String, String>>() {
                });
            } catch (JsonProcessingException e) {
                throw new CommonException(e);
            }
        }

        // INSERT and BATCH_INSERT payloads may hold several rows.
        return parseRecord(payload);
    }

    /**
     * Accepts a JSON array of objects or a single object and maps each row index to that row
     * re-serialized as JSON. E.g. [{"a":"1"},{"a":"2"}] becomes
     * {"0":"{\"a\":\"1\"}","1":"{\"a\":\"2\"}"}, and a lone {"a":"1"} becomes
     * {"0":"{\"a\":\"1\"}"}.
     */
    private Map<String, String> parseRecord(String payload) {

        HashMap<String, String> requestParams = new HashMap<>();

        try {
            List<Map<String, String>> requestParamsList = objectMapper.readValue(payload, new TypeReference<List<Map<String, String>>>() {
            });
            for (int i = 0; i < requestParamsList.size(); i++) {
                requestParams.put(String.valueOf(i), objectMapper.writeValueAsString(requestParamsList.get(i)));
            }
            return requestParams;
        } catch (Exception e) {
            // Array parsing failed, so the payload is retried as one object; if that fails too,
            // the first exception, from the array attempt, is wrapped.
            try {
                Map<String, String> valueMap = objectMapper.readValue(payload, new TypeReference<Map<String, String>>() {
                });

                requestParams.put(String.valueOf(0), objectMapper.writeValueAsString(valueMap));
                return requestParams;

            } catch (JsonProcessingException ex) {
                throw new CommonException(e);
            }

        }
    }

    @Override
    public String targetType() {
        // Identifies this invoker by the DS service category name.
        return ServiceCategory.DS.name();
    }
}
