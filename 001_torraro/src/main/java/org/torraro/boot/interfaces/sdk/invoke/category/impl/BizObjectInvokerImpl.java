/*
 * Turns a raw business-object request into a BizObjRequestDTO and hands it to
 * BizObjectInvokeClient; Spring registers the bean only when the modeler repository class named in
 * @ConditionalOnClass is on the classpath. constructRequestData parses the JSON payload into
 * records, rebuilds each record from the configured request params through value handlers and
 * optional decryption, and rejects records missing required params. It then derives paging from
 * the request params and a query map from the configured condition tree plus request-param
 * filters. generateQueryParam and generateFilterParam share one query map, whose "@query-formula"
 * entry the first writes and the second extends, so they must run in that order. doInvoke only
 * forwards the built DTO and its context to the client.
 */
package org.torraro.boot.interfaces.sdk.invoke.category.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.mybatis.pagehelper.domain.PageRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.business.dto.BizObjectConditionDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectConfigDTO;
import org.torraro.boot.interfaces.business.dto.BizObjectReqParamDTO;
import org.torraro.boot.interfaces.infra.enums.BizObjectExecType;
import org.torraro.boot.interfaces.monitor.aop.InternalMonitorEndpoint;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.constant.ServiceCategory;
import org.torraro.boot.interfaces.sdk.dto.BizObjRequestDTO;
import org.torraro.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.torraro.boot.interfaces.sdk.handler.BizObjValueHandlerContainer;
import org.torraro.boot.interfaces.sdk.handler.IBizObjectParamValueHandler;
import org.torraro.boot.interfaces.sdk.invoke.category.BizObjectInvokeClient;
import org.torraro.boot.interfaces.sdk.invoke.category.abstracts.AbstractBizObjectInvoker;
import org.torraro.core.message.MessageAccessor;
import org.torraro.integration.sdk.domain.RequestData;
import org.torraro.integration.sdk.domain.ResponseData;
import org.torraro.starter.keyencrypt.core.IEncryptionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * BizObject服务实现类
 *
 */
@Service
@ConditionalOnClass(name = "org.torraro.boot.modeler.client.repository.MapModelerRepository")
public class BizObjectInvokerImpl extends AbstractBizObjectInvoker implements InternalMonitorEndpoint {
    private static final Logger log = LoggerFactory.getLogger(BizObjectInvokerImpl.class);

    /**
     * Parses the request payload, the condition JSON and each leaf condition; every parse error
     * here surfaces as a CommonException.
     */
    private final ObjectMapper objectMapper;
    /**
     * Decides whether a value looks like ciphertext and decrypts it; consulted for record fields,
     * filter values and condition values alike.
     */
    private final IEncryptionService encryptionService;
    /**
     * Performs the actual call; this class only prepares what it receives.
     */
    private final BizObjectInvokeClient bizObjectInvokeClient;

    public BizObjectInvokerImpl(ObjectMapper objectMapper,
                                IEncryptionService encryptionService,
                                BizObjectInvokeClient bizObjectInvokeClient) {
        this.objectMapper = objectMapper;
        this.encryptionService = encryptionService;
        this.bizObjectInvokeClient = bizObjectInvokeClient;
    }

    /**
     * Steps run in a fixed order: records are validated only after handlers have filled them, so a
     * handler can supply a required value the caller omitted, and the query map from
     * generateQueryParam must exist before generateFilterParam adds to it. Parsing, validation and
     * condition steps throw CommonException on bad input, and a non-numeric page or size throws
     * NumberFormatException, so in those cases nothing is built.
     */
    @Override
    protected BizObjRequestDTO constructRequestData(Long tenantId, BizObjectExecType bizObjectExecType, BizObjectConfigDTO bizObjectConfigDTO, RequestPayloadDTO requestPayloadDTO, ApiInvokeContext apiInvokeContext) {
        // 解析请求数据
        List<Map<String, Object>> requestRecords = getRequestRecords(requestPayloadDTO);
        // 业务对象字段参数处理
        List<Map<String, Object>> invokeRecords
                = bizObjectFieldHandler(bizObjectExecType, bizObjectConfigDTO, requestRecords, apiInvokeContext);
        // 业务对象参数校验
        bizObjectParamValidation(bizObjectExecType, bizObjectConfigDTO, invokeRecords);
        // 生成分页参数
        PageRequest pageRequest = generatePageRequest(requestPayloadDTO);
        // 生成查询条件
        Map<String, Object> queryParamMap = generateQueryParam(requestPayloadDTO, bizObjectConfigDTO, apiInvokeContext);
        // 生成过滤条件
        generateFilterParam(requestPayloadDTO, bizObjectConfigDTO, queryParamMap, apiInvokeContext);
        // 根据header判断是否需要三方加密
        Boolean doNothingFlag = createThirdPartyEncryptFlag(requestPayloadDTO);


        // By this point, values recognised as ciphertext in records and query params have been
        // decrypted, unless the current HTTP request carried a non-blank H-Request-Encrypt header.
        return BizObjRequestDTO.BizObjRequestDTOBuilder
                .aBizObjRequestDTO()
                .tenantId(tenantId)
                .bizObjectCode(bizObjectConfigDTO.getBizObjectCode())
                .records(invokeRecords)
                .pageRequest(pageRequest)
                .queryParam(queryParamMap)
                .doNothingFlag(doNothingFlag)
                .build();
    }

    /**
     * Pure delegation: the request data and the DTO built by constructRequestData are passed
     * straight to the client.
     */
    @Override
    protected ResponseData<String> doInvoke(RequestData<String> requestData,
                                            BizObjectExecType bizObjectExecType,
                                            BizObjRequestDTO bizObjRequestDTO,
                                            BizObjectConfigDTO bizObjectConfigDTO,
                                            ApiInvokeContext apiInvokeContext) {
        return bizObjectInvokeClient.invoke(requestData, bizObjectExecType, bizObjRequestDTO, bizObjectConfigDTO, apiInvokeContext);
    }

    /**
     * 解析body体json数据
     *
     * @param requestPayloadDTO 请求参数DTO
     * @return List
     */
    private List<Map<String, Object>> getRequestRecords(RequestPayloadDTO requestPayloadDTO) {
        List<Map<String, Object>> requestRecords;

        // A null or empty payload yields an empty list, so field handling produces no records and
        // required-param validation has nothing to reject.
        if (StringUtils.isEmpty(requestPayloadDTO.getPayload())) {
            // 空数组
            return Lists.newArrayList();
        }

        try {
            // Only a payload whose first character is '{' is read as a single object and wrapped
            // in a one-element list; anything else, including an object preceded by whitespace,
            // must parse as a JSON array of objects. For example {"a":1} gives one record and
            // [{"a":1},{"a":2}] gives two.
            if (requestPayloadDTO.getPayload().startsWith("{")) {
                Map<String, Object> recordData = objectMapper.readValue(requestPayloadDTO.getPayload(), new TypeReference<Map<String, Object>>() {
                });
                // The singleton list cannot be modified; the code here only iterates it.
                requestRecords = Collections.singletonList(recordData);
            } else {
                requestRecords = objectMapper.readValue(requestPayloadDTO.getPayload(), new TypeReference<List<Map<String, Object>>>() {
                });
            }

        } catch (JsonProcessingException e) {
            // The raw payload is logged before the parse error is rethrown wrapped in
            // CommonException.
            log.error("payload illegal : [{}]", requestPayloadDTO.getPayload());
            throw new CommonException(e);
        }

        log.debug("bizObject request records : [{}]", requestRecords);
        return requestRecords;
    }

    private List<Map<String, Object>> bizObjectFieldHandler(BizObjectExecType bizObjectExecType,
                                                              BizObjectConfigDTO bizObjectConfigDTO,
                                                              List<Map<String, Object>> requestRecords,
                                                              ApiInvokeContext apiInvokeContext) {
        // toMap throws IllegalStateException if two configured params share a param code, and the
        // map's iteration order need not match the config order.
        List<BizObjectReqParamDTO> requestParams = bizObjectConfigDTO.getRequestParamsByExecType(bizObjectExecType);
        // key - 参数编码，value - 参数配置
        Map<String, BizObjectReqParamDTO> requestParamMap = requestParams
                .stream().collect(Collectors.toMap(BizObjectReqParamDTO::getParamCode, e -> e));

        List<Map<String, Object>> invokeRecords = new ArrayList<>();
        for (Map<String, Object> requestRecord : requestRecords) {
            // Each output record holds only configured param codes: request fields without a
            // config entry are dropped, and configured codes absent from the request are stored as
            // null unless a handler supplies a value.
            Map<String, Object> invokeRecord = new HashMap<>(16);
            invokeRecords.add(invokeRecord);
            for (Map.Entry<String, BizObjectReqParamDTO> entry : requestParamMap.entrySet()) {
                BizObjectReqParamDTO fieldParam = entry.getValue();
                Object value = requestRecord.get(entry.getKey());
                // 处理业务对象的值
                IBizObjectParamValueHandler bizObjectValueHandler = BizObjValueHandlerContainer.getBizObjectValueHandler(fieldParam.getValueType());
                if (bizObjectValueHandler != null) {
                    value = bizObjectValueHandler.doHandler(bizObjectConfigDTO, fieldParam, requestRecord, apiInvokeContext);
                }
                // The value is tested in string form, so a null is checked as the text "null";
                // only values the encryption service recognises as ciphertext go to decrypt.
                if (encryptionService.isCipher(String.valueOf(value))) {
                    value = decrypt(value);
                }
                invokeRecord.put(entry.getKey(), value);
            }
        }
        log.debug("bizObject invoke records : [{}]", invokeRecords);
        return invokeRecords;
    }

    private Object decrypt(Object value) {
        // Outside a request context, or when the current HTTP request has no non-blank
        // H-Request-Encrypt header, the value is decrypted; with such a header of any content it
        // is returned still encrypted. This differs from createThirdPartyEncryptFlag, which reads
        // the payload's header map and reacts only to DO_NOTHING.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (Objects.nonNull(requestAttributes)) {
            HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
            if (org.springframework.util.StringUtils.hasText(request.getHeader("H-Request-Encrypt"))) {
                return value;
            }
        }
        return  encryptionService.decrypt(String.valueOf(value), StringUtils.EMPTY);
    }

    /**
     * 校验业务对象必输参数
     */
    private void bizObjectParamValidation(BizObjectExecType bizObjectExecType,
                                          BizObjectConfigDTO bizObjectConfigDTO,
                                          List<Map<String, Object>> records) {
        List<BizObjectReqParamDTO> requiredParams = bizObjectConfigDTO.getRequiredParamsByExecType(bizObjectExecType);
        List<String> missingParam = new ArrayList<>();

        // Every record is checked against every required param, so a name is reported once per
        // record lacking it: two records both missing a param named Code put Code twice in the
        // message. Only null counts as missing; an empty string passes.
        for (Map<String, Object> recordData : records) {
            for (BizObjectReqParamDTO requiredParam : requiredParams) {
                if (recordData.get(requiredParam.getParamCode()) == null) {
                    missingParam.add(requiredParam.getParamName());
                }
            }
        }
        // 1. 必输参数未传值
        if (!missingParam.isEmpty()) {
            // All missing names are passed as message arguments in a single exception instead of
            // failing on the first.
            throw new CommonException(MessageAccessor.getMessage("error.hitf.biz_object.missing_required_params", missingParam.toArray()).getDesc());
        }
    }

    /**
     * 生成分页对象
     *
     * @param requestPayloadDTO 请求参数DTO
     * @return PageRequest
     */
    private PageRequest generatePageRequest(RequestPayloadDTO requestPayloadDTO) {
        Map<String, String> originRequestParam = MapUtils.emptyIfNull(requestPayloadDTO.getRequestParamMap());
        Map<String, String> requestParamMap = new HashMap<>(originRequestParam);
        // A null request-param map is treated as empty, and an empty map yields page 0, size 10.
        if (MapUtils.isNotEmpty(requestParamMap)) {
            String pageStr = requestParamMap.get("page");
            String sizeStr = requestParamMap.get("size");

            // A missing key defaults to page 0 or size 10, so {size=20} gives page 0, size 20; a
            // non-numeric value throws NumberFormatException.
            int page = Integer.parseInt(pageStr == null ? "0" : pageStr);
            int size = Integer.parseInt(sizeStr == null ? "10" : sizeStr);
            return new PageRequest(page, size);
        }
        return new PageRequest(Integer.parseInt("0"), Integer.parseInt("10"));
    }

    /**
     * 根据条件json生成查询参数
     *
     * @param requestPayloadDTO  请求参数DTO
     * @param bizObjectConfigDTO 业务对象配置
     * @param apiInvokeContext   监控上下文
     * @return Map
     */
    private Map<String, Object> generateQueryParam(RequestPayloadDTO requestPayloadDTO,
                                                   BizObjectConfigDTO bizObjectConfigDTO,
                                                   ApiInvokeContext apiInvokeContext) {
        List<BizObjectReqParamDTO> bizObjectReqParams = bizObjectConfigDTO.getBizObjectReqParams();
        Map<String, Object> queryParamMap = new HashMap<>(16);
        // 1. 条件
        if (CollectionUtils.isNotEmpty(bizObjectReqParams)) {
            // Only the first param with category CONDITION is used; its conditionValue is a JSON
            // tree of AND/OR groups and leaf conditions.
            Optional<BizObjectReqParamDTO> conditionParam = bizObjectReqParams
                    .stream()
                    .filter(e -> "CONDITION".equals(e.getParamCategory()))
                    .findFirst();
            if (conditionParam.isPresent() && StringUtils.isNotEmpty(conditionParam.get().getConditionValue())) {
                try {
                    String conditionValue = conditionParam.get().getConditionValue();
                    Map<String, Object> conditionMap = objectMapper.readValue(conditionValue, new TypeReference<Map<String, Object>>() {});
                    // The recursion writes each leaf's operator and value into queryParamMap and
                    // leaves the outermost group's formula in @query-formula, since every group
                    // writes that key after its children.
                    recursiveQueryParam(conditionMap, queryParamMap, apiInvokeContext);
                    // 没有其他查询条件，将formula置空
                    if ("()".equals(queryParamMap.get("@query-formula"))) {
                        queryParamMap.remove("@query-formula");
                    }
                    log.debug("bizObject query condition param : [{}]", queryParamMap);
                } catch (Exception e) {
                    // Any failure, including the CommonException for a leaf that resolves to no
                    // value and a ClassCastException from a malformed tree, is wrapped into a new
                    // CommonException.
                    throw new CommonException(e);
                }
            }
        }
        return queryParamMap;
    }

    /**
     * 生成过滤参数
     *
     * @param requestPayloadDTO  请求参数DTO
     * @param bizObjectConfigDTO 业务对象配置
     * @param queryParamMap      查询参数map
     * @param apiInvokeContext   监控上下文
     */
    private void generateFilterParam(RequestPayloadDTO requestPayloadDTO,
                                     BizObjectConfigDTO bizObjectConfigDTO,
                                     Map<String, Object> queryParamMap,
                                     ApiInvokeContext apiInvokeContext) {
        Map<String, String> originRequestParam = MapUtils.emptyIfNull(requestPayloadDTO.getRequestParamMap());
        Map<String, Object> requestParamMap = new HashMap<>(originRequestParam);
        List<BizObjectReqParamDTO> bizObjectReqParams = bizObjectConfigDTO.getBizObjectReqParams();
        // 2. 过滤
        if (CollectionUtils.isNotEmpty(bizObjectReqParams)) {
            // Filter params are those whose category equals the SELECT exec type name; their raw
            // values come from the request params, keyed by param code.
            List<BizObjectReqParamDTO> filterParams = bizObjectReqParams
                    .stream()
                    .filter(e -> BizObjectExecType.SELECT.name().equals(e.getParamCategory()))
                    .collect(Collectors.toList());
            // The condition formula is captured before the loop, while the filter formula grows as
            // "(code AND code AND " with each accepted param.
            Object formula = queryParamMap.get("@query-formula");
            StringBuilder filterFormula = new StringBuilder();
            filterFormula.append("(");
            for (BizObjectReqParamDTO param : filterParams) {
                Object filterValue = requestParamMap.get(param.getParamCode());
                // 传参字段的valueType为REQUEST由请求参数决定，到SDK层无值直接跳过
                if (filterValue == null && "REQUEST".equals(param.getValueType())) {
                    continue;
                }
                IBizObjectParamValueHandler bizObjectValueHandler = BizObjValueHandlerContainer.getBizObjectValueHandler(param.getValueType());
                // Params that reach this point go through the value handler when one exists, which
                // reads the whole request-param map; without a handler the raw request value,
                // possibly null, is used.
                Object value = bizObjectValueHandler == null ? filterValue
                        : bizObjectValueHandler.doHandler(bizObjectConfigDTO, param, requestParamMap, apiInvokeContext);
                if (encryptionService.isCipher(String.valueOf(value))) {
                    value = decrypt(value);
                }
                // 条件中可自定义queryParam值，这里判断条件是否存在同名的，不存在才生成
                Object paramValue = queryParamMap.get(param.getParamCode());
                // The lookup uses the param code, but the operator is stored under the query param
                // code; when a condition already set a value for the same code, the filter adds no
                // operator, value or formula term. The operator defaults to EQUAL.
                if (paramValue == null) {
                    queryParamMap.put(param.getQueryParamCode(), param.getOperatorCode() == null ? "EQUAL": param.getOperatorCode());
                    queryParamMap.put(param.getParamCode(), value);
                    filterFormula.append(param.getParamCode());
                    filterFormula.append(" ").append("AND").append(" ");
                }
            }
            // A trailing space means at least one term was added, so the last five characters "
            // AND " are cut: for codes a and b, "(a AND b AND " becomes "(a AND b" and then "(a
            // AND b)".
            if (" ".equals(filterFormula.substring(filterFormula.length() - 1))) {
                filterFormula.delete(filterFormula.length() - 5, filterFormula.length());
            }
            filterFormula.append(")");
            // 是否有其余条件
            if (!"()".equals(filterFormula.toString())) {
                // Without a condition formula the filter formula is stored alone; otherwise the
                // two are joined by AND with no surrounding spaces, so "(x OR y)" and "(a)" give
                // "(x OR y)AND(a)".
                if (formula == null) {
                    queryParamMap.put("@query-formula", filterFormula.toString());
                } else {
                    queryParamMap.put("@query-formula",  formula + "AND" + filterFormula);
                }
            }
        }
        log.debug("bizObject filter query param : [{}]", queryParamMap);
    }

    /**
     * 递归查询条件json数据，生成查询条件
     *
     * @param conditionMap  条件map数据
     * @param queryParamMap 查询参数数据map
     */
    private String recursiveQueryParam(Map<String, Object> conditionMap,
                                   Map<String, Object> queryParamMap,
                                   ApiInvokeContext apiInvokeContext) throws JsonProcessingException {
        // A map with an AND key is treated as an AND group even if it also has OR. Each group
        // writes its parenthesised result to @query-formula, later overwritten by the enclosing
        // group, so the outermost formula remains.
        if (conditionMap.get("AND") != null) {
            // 说明是and
            List<Map<String, Object>> subConditions = (List<Map<String, Object>>) conditionMap.get("AND");
            // Sub-results are joined in list order, skipping empty ones. For example,
            // {"AND":[a,{"OR":[b,c]},""]} gives "(a AND (b OR c))".
            StringBuilder formulaCode = new StringBuilder("(");
            for (int i = 0; i < subConditions.size(); i++) {
                String queryParam = recursiveQueryParam(subConditions.get(i), queryParamMap, apiInvokeContext);
                // 空条件（含空的条件组）不参与拼接
                if (StringUtils.isEmpty(queryParam) || "()".equals(queryParam)) {
                    continue;
                }
                if (formulaCode.length() > 1) {
                    formulaCode.append(" ").append("AND").append(" ");
                }
                formulaCode.append(queryParam);
            }
            formulaCode.append(")");
            queryParamMap.put("@query-formula", formulaCode.toString());
            return formulaCode.toString();
        } else if (conditionMap.get("OR") != null) {
            // 说明是or
            List<Map<String, Object>> subConditions = (List<Map<String, Object>>) conditionMap.get("OR");
            // OR groups follow the AND rules with OR as separator: {"OR":[a,""]} gives "(a)", and
            // an empty list gives "()".
            StringBuilder formulaCode = new StringBuilder("(");
            for (int i = 0; i < subConditions.size(); i++) {
                String queryParam = recursiveQueryParam(subConditions.get(i), queryParamMap, apiInvokeContext);
                // 空条件（含空的条件组）不参与拼接
                if (StringUtils.isEmpty(queryParam) || "()".equals(queryParam)) {
                    continue;
                }
                if (formulaCode.length() > 1) {
                    formulaCode.append(" ").append("OR").append(" ");
                }
                formulaCode.append(queryParam);
            }
            formulaCode.append(")");
            queryParamMap.put("@query-formula", formulaCode.toString());
            return formulaCode.toString();
        } else {
            // 看是否存在value
            if (conditionMap.get("value") != null) {
                // 条件的值
                String conditionJson = (String) conditionMap.get("value");
                if (StringUtils.isEmpty(conditionJson)) {
                    // 条件值为空，则该条件不作为查询条件，直接跳过！
                    return "";
                }
                BizObjectConditionDTO bizObjectConditionDTO = objectMapper.readValue(conditionJson, BizObjectConditionDTO.class);

                String paramCode = bizObjectConditionDTO.getParamCode();
                // 操作符编码
                String operatorCode = bizObjectConditionDTO.getOperatorCode();
                // 期望值
                Object expectationValue = bizObjectConditionDTO.getConditionValue();
                String valueType = bizObjectConditionDTO.getValueType();
                // 处理业务对象的值
                IBizObjectParamValueHandler bizObjectValueHandler = BizObjValueHandlerContainer.getBizObjectValueHandler(valueType);
                if (bizObjectValueHandler != null) {
                    // The handler receives a fresh config and an empty record map together with
                    // the param generated from the condition, not the payload records or request
                    // params.
                    expectationValue
                            = bizObjectValueHandler.doHandler(new BizObjectConfigDTO(), bizObjectConditionDTO.generateReqParam(), new HashMap<>(), apiInvokeContext);
                } else {
                    // Without a handler the conditionValue parsed from JSON is kept as the
                    // expectation value; only a null result rejects the condition.
                    log.error("valueType : [{}] valueHandler not find!", valueType);
                }

                if (expectationValue == null) {
                    throw new CommonException(MessageAccessor.getMessage("error.hitf.biz_object.missing_condition_params").getDesc());
                }

                // Operator and value are stored under keys derived from paramCode, so a later leaf
                // with the same paramCode overwrites both while the formula names it twice; the
                // returned code becomes this leaf's term in the parent formula.
                queryParamMap.put(paramCode + "@query-type", operatorCode);
                if (encryptionService.isCipher(String.valueOf(expectationValue))) {
                    expectationValue = decrypt(expectationValue);
                }
                queryParamMap.put(paramCode, expectationValue);
                return paramCode;
            } else {
                // A map with neither group keys nor a value contributes nothing, and parent groups
                // skip its empty term.
                return "";
            }
        }
    }

    /**
     * 根据请求头header创建三方加密标志位
     * @param requestPayloadDTO 请求参数DTO
     * @return 请求头H-Request-Encrypt为DO_NOTHING时返回true
     */
    private Boolean createThirdPartyEncryptFlag(RequestPayloadDTO requestPayloadDTO) {
        if (MapUtils.isEmpty(requestPayloadDTO.getHeaderParamMap())) {
            return Boolean.FALSE;
        }
        Map<String, String> headerMap = requestPayloadDTO.getHeaderParamMap();
        // Header names are matched exactly as stored in the payload's header map, and a present
        // key with a null value is treated as empty.
        if (!headerMap.containsKey("H-Request-Encrypt")) {
            return Boolean.FALSE;
        }
        String encryptValue = Optional.ofNullable(headerMap.get("H-Request-Encrypt")).orElse(StringUtils.EMPTY);
        // Only DO_NOTHING, in any letter case, gives true.
        return StringUtils.equalsIgnoreCase("DO_NOTHING", encryptValue);
    }

    /**
     * Reports the BIZ_OBJECT service category name as this endpoint's target type.
     */
    @Override
    public String targetType() {
        return ServiceCategory.BIZ_OBJECT.name();
    }
}
