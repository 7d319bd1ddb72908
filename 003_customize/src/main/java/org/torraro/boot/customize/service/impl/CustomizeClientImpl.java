/*
 * Resolves per-request customization settings and applies them in three ways: building the SQL
 * interceptor context for the units named in the request, validating required and visible fields
 * against cached field configs, and translating value-list codes in returned objects into
 * meanings. Unit codes come from the customizeUnitCode request parameter, and the tenant comes
 * from the current user unless customizeTenantId names one of the user's tenants. Search-bar units
 * parse comparison, sort, range and merge parameters into a SearchBarContext, which is stored
 * through CustomizeHelper and read back while the unit's fields are pruned. Translation gathers
 * every value first, queries each value list once, then writes into each object's _innerMap.
 */
package org.torraro.boot.customize.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;
import io.pelnetro.mybatis.util.StringUtil;
import io.netty.util.internal.ThrowableUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.constant.CustomizeConstants;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.CustomizeConfigField;
import org.torraro.boot.customize.dto.FieldConditionHeader;
import org.torraro.boot.customize.dto.FieldConditionLine;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.dto.UnitMetaData;
import org.torraro.boot.customize.interceptor.CustomizeAttributeTranslateContext;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;
import org.torraro.boot.customize.interceptor.SearchBarContext;
import org.torraro.boot.customize.interceptor.UnitConfigContext;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.torraro.boot.customize.service.ValidContext;
import org.torraro.boot.customize.util.CustomizeHelper;
import org.torraro.boot.customize.util.CustomizeUtils;
import org.torraro.boot.customize.util.FieldUtils;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.dto.LovDTO;
import org.torraro.boot.platform.lov.dto.LovValueDTO;
import org.torraro.boot.platform.lov.dto.LovViewDTO;
import org.torraro.common.TorraRoService;
import org.torraro.core.algorithm.tree.Child;
import org.torraro.core.base.BaseConstants;
import org.torraro.core.helper.LanguageHelper;
import org.torraro.core.redis.RedisHelper;
import org.torraro.core.redis.safe.SafeRedisHelper;
import org.torraro.starter.keyencrypt.core.IEncryptionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring component whose only fields are injected collaborators and constants, so all per-call
 * state lives in locals, in the contexts passed between methods, or in what CustomizeHelper holds.
 */
@Component
@SuppressWarnings("unchecked")
public class CustomizeClientImpl implements CustomizeClient {

    public static final Logger logger = LoggerFactory.getLogger(CustomizeClientImpl.class);

    @Autowired
    private CustomizeMetaDataService configDataService;
    @Autowired
    private LovAdapter lovAdapter;
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private IEncryptionService encryptionService;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Marker wrapped around each condition code in execConditionExpr, so the second pass replaces
     * only the marked placeholder and not text in line expressions already substituted.
     */
    private final String SPLIT = "__--__";

    /**
     * Chunk size handed to CustomizeUtils.subList together with a field's distinct comma-separated
     * values before they are registered for translation.
     */
    private static final Integer MULTI_LOV_TRANSLATE_SIZE = 100;

    @Override
    public CustomizeConfig getCustomizeConfig() {
        Set<String> unitCodes = getUnitCode();
        if (CollectionUtils.isEmpty(unitCodes)){
            return null;
        }
        return getCustomizeConfig(unitCodes.iterator().next());
    }

    @Override
    public CustomizeConfig getCustomizeConfig(String unitCode) {
        // Assert throws IllegalArgumentException for a null code before any tenant lookup; a unit
        // with no config gives null, and nothing is set on it.
        Assert.notNull(unitCode, "unitCode can not be null！");
        Long tenantId = getTenantId();
        CustomizeConfig unitConfig = configDataService.getUnitConfig(tenantId, unitCode);
        if (Objects.nonNull(unitConfig)) {
            //设置单元编码，便于框架识别当前单元
            unitConfig.setUnitCode(unitCode);
        }
        return unitConfig;
    }

    /**
     * Builds the search-bar context from the current request, or returns null when there is no
     * request, no logged-in user, or neither a comparison nor a sort parameter. Comparisons, sort
     * directions, range values and merge fields each go into their own map. Every non-range
     * parameter is also copied, decrypted, into query or body origin maps according to where it
     * arrived. The result is both stored through CustomizeHelper and returned.
     */
    private SearchBarContext prepareInitSearchBarAttributeContext() throws IOException {
        logger.debug("Prepare Init SearchBarContext Start.");
        if (Objects.isNull(RequestContextHolder.getRequestAttributes()) || Objects.isNull(DetailsHelper.getUserDetails())){
            logger.debug("RequestAttributes : {} , UserDetails : {}", RequestContextHolder.getRequestAttributes(), DetailsHelper.getUserDetails());
            return null;
        }
        Map<String, String> rangFieldMap = new HashMap<>(16);
        Map<String, String> fieldValueMap = new HashMap<>(16);
        Map<String, String> comparisonMap = new HashMap<>(16);
        Map<String, CustomizeConfigField> orderFieldMap = new HashMap<>(8);
        Set<String> mergeField = new HashSet<>(16);

        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // Query parameters are copied first and body values second, so a key present in both ends
        // up with the body value.
        Map<String, Map<String, String[]>> obtainParameter = obtainParameter(request);
        Map<String, String[]> queries = obtainParameter.get("queries");
        Map<String, String[]> body = obtainParameter.get("body");
        Map<String, String[]> requestParam = new HashMap<>(128);
        if (MapUtils.isNotEmpty(queries)) {
            requestParam.putAll(queries);
        }
        if (MapUtils.isNotEmpty(body)) {
            requestParam.putAll(body);
        }
        Map<String, String[]> originRequestQueriesParam = new HashMap<>(64);
        Map<String, String[]> originRequestBodyParam = new HashMap<>(64);
        //比较符
        if (requestParam.containsKey("customizeFilterComparison")){
            // Only the first value is read. For "name:LIKE,age:>" the map becomes {name=LIKE,
            // age=>}; the -1 limit keeps a trailing empty part, so "name:" gives ["name", ""] and
            // is skipped as blank instead of failing on a missing index.
            String comparison = requestParam.get("customizeFilterComparison")[0];
            if (StringUtils.isNotBlank(comparison) && comparison.contains(":")) {
                Set<String> comparisonPair = org.springframework.util.StringUtils.commaDelimitedListToSet(comparison);
                for (String fieldPair : comparisonPair) {
                    if (!fieldPair.contains(":")) {
                        continue;
                    }
                    String[] split = fieldPair.split(":", -1);
                    if (StringUtils.isBlank(split[0]) || StringUtils.isBlank(split[1])){
                        continue;
                    }
                    comparisonMap.put(split[0], split[1]);
                }
            }
        }
        //排序字段
        if (requestParam.containsKey("customizeOrderField")){
            String orderField = requestParam.get("customizeOrderField")[0];
            if (StringUtils.isNotBlank(orderField)) {
                Set<String> orderList = org.springframework.util.StringUtils.commaDelimitedListToSet(orderField);
                for (String order : orderList) {
                    if (!order.contains(":")) {
                        continue;
                    }
                    // "age:DESC,name:" yields age with DESC and, through the blank second part,
                    // name with ASC; any other direction text is kept here and only checked in
                    // processSearchBarConfig.
                    String[] split = order.split(":", -1);
                    if (StringUtils.isBlank(split[0])){
                        continue;
                    }
                    CustomizeConfigField configField = new CustomizeConfigField();
                    String sorted = StringUtils.isBlank(split[1]) ? "ASC" : split[1];
                    configField.setSortedOrder(sorted);
                    orderFieldMap.put(split[0], configField);
                }
            }
        }

        for (Map.Entry<String, String[]> entry : requestParam.entrySet()) {
            String key = entry.getKey();
            String[] value = entry.getValue();
            if (Objects.isNull(value) || value.length == 0){
                continue;
            }

            //处理范围值，逗号分隔
            if (key.endsWith("_range")) {
                StringBuilder inValue = new StringBuilder();
                String[] valueSplit = value[0].split(",");
                if (valueSplit.length == 0) {
                    continue;
                }
                for (String split : valueSplit) {
                    inValue.append(decryptParam(split)).append(",");
                }
                rangFieldMap.put(key, inValue.substring(0, inValue.length()-1));
                // 收集原始的参数与值
                if (MapUtils.isNotEmpty(body) && body.containsKey(key)) {
                    originRequestBodyParam.put(key, new String[]{inValue.substring(0, inValue.length()-1)});
                    continue;
                }
                originRequestQueriesParam.put(key, new String[]{inValue.substring(0, inValue.length()-1)});
                continue;
            }

            //处理merge字段
            if ("customMergeFilterField".equalsIgnoreCase(key) && StringUtils.isNotBlank(value[0])){
                mergeField = org.springframework.util.StringUtils.commaDelimitedListToSet(value[0]);
                mergeField.forEach(item -> comparisonMap.put(item, "LIKE"));
            }

            //记录参数值
            fieldValueMap.put(key, decryptParam(value[0]));
        }

        // 处理原始请求入参，存在于body中的参数归入body，否则归入queries
        if (MapUtils.isNotEmpty(fieldValueMap)) {
            // Runs before the comparison filter below, so the origin maps also keep control
            // parameters such as customizeFilterComparison and any parameter without a comparison.
            fieldValueMap.forEach((k, v) -> {
                if (MapUtils.isNotEmpty(body) && body.containsKey(k)) {
                    originRequestBodyParam.put(k, new String[]{v});
                    return;
                }
                originRequestQueriesParam.put(k, new String[]{v});
            });
        }

        //参数中还有可能是检索单元其他参数，只保留有比较符的字段
        fieldValueMap.keySet().removeIf(item -> !comparisonMap.containsKey(item));
        // A request carrying only range or plain values yields no context, because
        // processSearchBarConfig needs a comparison to use them.
        if (MapUtils.isEmpty(comparisonMap) && MapUtils.isEmpty(orderFieldMap)){
            return null;
        }
        SearchBarContext result = new SearchBarContext();
        result.setComparisonMap(comparisonMap);
        result.setFieldValueMap(fieldValueMap);
        result.setRangFieldMap(rangFieldMap);
        result.setMergeField(mergeField);
        result.setOrderFieldMap(orderFieldMap);
        result.setOriginRequestQueriesParam(originRequestQueriesParam);
        result.setOriginRequestBodyParam(originRequestBodyParam);

        CustomizeHelper.setSearchBarContext(result);
        logger.debug("Prepare Init SearchBarContext Finished : {}", redisHelper.toJson(result));
        return result;
    }

    /**
     * Returns up to two maps keyed "queries" and "body", leaving a key out when it has nothing.
     * The body is parsed as a JSON object only for POST requests with a positive Content-Length,
     * so a body of unknown length is not read. Each non-null body value becomes its toString() in
     * a one-element array, which turns nested objects or arrays into their Java string form; null
     * values are dropped.
     */
    private Map<String, Map<String, String[]>> obtainParameter(HttpServletRequest request) throws IOException {
        Map<String, Map<String, String[]>> result = new HashMap<>(32);
        Map<String, String[]> queries = request.getParameterMap();
        if (MapUtils.isNotEmpty(queries)) {
            result.put("queries", queries);
        }
        if (HttpMethod.POST.matches(request.getMethod())) {
            int length = request.getContentLength();
            if (length > 0) {
                Map<String, Object> parameterMap = objectMapper.readValue(request.getInputStream(), Map.class);
                Map<String, String[]> body = result.computeIfAbsent("body", map -> new HashMap<>(32));
                parameterMap.forEach((k, v) -> {
                    if (Objects.nonNull(v)) {
                        body.put(k, new String[]{v.toString()});
                    }
                });
            }
        }
        return result;
    }

    private String decryptParam(String param){
        // Passes the value through unchanged unless the encryption service reports it as a cipher,
        // in which case it is decrypted with an empty second argument.
        return encryptionService.isCipher(param) ? encryptionService.decrypt(param, "") : param;
    }

    /**
     * Merges the tenant's unit config with the unit's filter config and then prunes it against the
     * request. Returns null when the request carries no comparison or sort. When both configs are
     * missing the result has no fields, and processSearchBarConfig leaves it as it is.
     */
    public CustomizeConfig getSearchBarCustomizeConfig(String unitCode) throws IOException {
        Assert.notNull(unitCode, "unitCode can not be null！");
        SearchBarContext searchBarContext = prepareInitSearchBarAttributeContext();
        if (Objects.isNull(searchBarContext)){
            return null;
        }
        CustomizeHelper.setSearchBarContext(searchBarContext);

        Long tenantId = getTenantId();
        CustomizeConfig unitConfig = configDataService.getUnitConfig(tenantId, unitCode);
        CustomizeConfig unitFilterConfig = configDataService.getUnitFilterConfig(unitCode);
        // Keyed by field alias; when two standard fields share an alias, the merge function keeps
        // the later one.
        Map<String, CustomizeConfigField> stdFieldMap = new HashMap<>();

        CustomizeConfig result = new CustomizeConfig();
        List<CustomizeConfigField> fields = new ArrayList<>();
        if (Objects.nonNull(unitConfig)) {
            BeanUtils.copyProperties(unitConfig, result, "fields");
            if (CollectionUtils.isNotEmpty(unitConfig.getFields())) {
                fields.addAll(unitConfig.getFields());
            }
            if (CollectionUtils.isNotEmpty(unitConfig.getStdFields())) {
                stdFieldMap = unitConfig.getStdFields().stream()
                        .collect(Collectors.toMap(CustomizeConfigField::getFieldAlias, v -> v, (k1, k2) -> k2));
            }
            if (Objects.nonNull(unitFilterConfig) && CollectionUtils.isNotEmpty(unitFilterConfig.getFields())){
                // Filter fields with no standard counterpart are added as they are; for a shared
                // alias only the standard field's sort flag changes, and the filter field itself
                // is not added.
                for (CustomizeConfigField field : unitFilterConfig.getFields()) {
                    if (!stdFieldMap.containsKey(field.getFieldAlias())){
                        fields.add(field);
                        continue;
                    }

                    CustomizeConfigField configField = stdFieldMap.get(field.getFieldAlias());
                    // Sorting stays on only when both sides allow it: a filter flag of Y over a
                    // standard flag of Y or the default flag gives Y. A filter flag other than Y,
                    // or a standard flag that is neither, gives N.
                    if (CustomizeConstants.Flag.ENABLED_FLAG_Y.equals(field.getSortedFlag()) &&
                            (CustomizeConstants.Flag.ENABLED_FLAG_DEFAULT.equals(configField.getSortedFlag()) || CustomizeConstants.Flag.ENABLED_FLAG_Y.equals(configField.getSortedFlag()))){
                        configField.setSortedFlag(CustomizeConstants.Flag.ENABLED_FLAG_Y);
                        continue;
                    }
                    configField.setSortedFlag(CustomizeConstants.Flag.ENABLED_FLAG_N);
                }
            }
            // Standard fields are appended after the tenant and filter fields, so they come last
            // in the list handed to processSearchBarConfig.
            if (MapUtils.isNotEmpty(stdFieldMap)){
                fields.addAll(stdFieldMap.values());
            }
        }
        // 只有筛选配置时直接使用
        else if (Objects.nonNull(unitFilterConfig)) {
            BeanUtils.copyProperties(unitFilterConfig, result, "fields");
            if (CollectionUtils.isNotEmpty(unitFilterConfig.getFields())) {
                fields.addAll(unitFilterConfig.getFields());
            }
        }

        // 去掉null问题
        fields.removeAll(Collections.singleton(null));
        result.setFields(fields);
        // Acts only when the copied unit type is SEARCHBAR; for any other type the merged list is
        // returned unpruned.
        processSearchBarConfig(result);
        return result;
    }

    /**
     * Narrows the unit's fields to those the request filters or sorts on and sets each kept
     * field's whereOption to the requested comparison. A requested between-range becomes two
     * fields, one with >= and one with <=, and their values are written back into the context's
     * value map. Fields dropped through the iterator leave the config's own list, while matched
     * fields are gathered in a new list that replaces it at the end.
     */
    private void processSearchBarConfig(CustomizeConfig unitConfig) {
        if (Objects.isNull(unitConfig)
                || CollectionUtils.isEmpty(unitConfig.getFields())
                || !"SEARCHBAR".equalsIgnoreCase(unitConfig.getUnitType())) {
            return;
        }

        SearchBarContext searchBarContext = CustomizeHelper.getSearchBarContext();
        if (Objects.isNull(searchBarContext)) {
            logger.debug("Get searchBarContext failed. The searchBarContext is null or not contains key of filterCode. UnitCode = {}", unitConfig.getUnitCode());
            // With no context the helper is cleared and the field list stays as merged, so no
            // filter fields are narrowed for this unit.
            CustomizeHelper.clearSearchBarContext();
            return;
        }

        Map<String, String> comparisonMap = searchBarContext.getComparisonMap();
        Map<String, String> fieldValueMap = searchBarContext.getFieldValueMap();
        Map<String, String> rangFieldContext = searchBarContext.getRangFieldMap();
        Map<String, CustomizeConfigField> orderFieldMap = searchBarContext.getOrderFieldMap();
        Set<String> mergeFieldSet = searchBarContext.getMergeField();
        List<CustomizeConfigField> newFieldList = new ArrayList<>(16);
        // Removal goes through the iterator so the config's list can shrink while it is walked;
        // those removals only matter when no filter matches and a sort was requested, because then
        // the pruned original list is kept.
        Iterator<CustomizeConfigField> iterator = unitConfig.getFields().iterator();
        while (iterator.hasNext()) {
            CustomizeConfigField field = iterator.next();
            if (StringUtils.isBlank(field.getFieldAlias())) {
                continue;
            }
            // A valid ASC or DESC replaces the map entry with the config field itself, carrying
            // the direction, so later stages see the full field. Any other direction, for example
            // "age:UP", drops both the map entry and the field.
            if (orderFieldMap.containsKey(field.getFieldAlias())){
                CustomizeConfigField configField = orderFieldMap.get(field.getFieldAlias());
                if (Objects.nonNull(configField) && !StringUtils.isBlank(configField.getSortedOrder())
                        && ("ASC".equalsIgnoreCase(configField.getSortedOrder()) || "DESC".equalsIgnoreCase(configField.getSortedOrder()))){
                    field.setSortedOrder(configField.getSortedOrder());
                    orderFieldMap.put(field.getFieldAlias(), field);
                }else{
                    // 排序脏数据不提列
                    orderFieldMap.remove(field.getFieldAlias());
                    iterator.remove();
                    continue;
                }
            }
            // 未在排序参数中的非表字段排序字段直接移除
            else if (field.isNotTableField() && BaseConstants.Flag.YES.equals(field.getSortedFlag())) {
                iterator.remove();
                continue;
            }

            // Fields without a whereOption get no filter here; they can only survive in the
            // original list through sorting.
            if (StringUtils.isBlank(field.getWhereOption())) {
                continue;
            }

            if (!comparisonMap.containsKey(field.getFieldAlias())) {
                //入参没有该字段的比较符则跳过
                continue;
            }
            String rangeFieldAlias = field.getFieldAlias() + "_range";
            // Continues only when a plain value, a "_range" value, or a null test is present;
            // "IS_NULL" or "NOT_NULL" needs no value at all.
            if (!fieldValueMap.containsKey(field.getFieldAlias())
                    && !rangFieldContext.containsKey(rangeFieldAlias)
                    && !Arrays.asList("NOT_NULL", "IS_NULL").contains(comparisonMap.get(field.getFieldAlias()).trim())){
                continue;
            }

            String comparison = comparisonMap.get(field.getFieldAlias()).trim();

            String widgetType = field.getWidgetType();
            // An empty widget type counts as INPUT, so such fields can also take part in merge
            // filtering.
            if (ObjectUtils.isEmpty(widgetType)) {
                widgetType = "INPUT";
            }

            //处理merge字段
            if (CollectionUtils.isNotEmpty(mergeFieldSet) && mergeFieldSet.contains(field.getFieldAlias()) && "INPUT".equalsIgnoreCase(widgetType)){
                field.setWhereOption(comparison);
                newFieldList.add(field);
                continue;
            }

            // Maps the requested comparison to the spelling used in the field's allowed list: "~"
            // checks for "IN", "IS_NULL" for "ISNULL", "NOT_NULL" for "NOTNULL". The comparison
            // stored on the field stays the requested one, and a field whose list lacks it is
            // dropped.
            String tempComparison = comparison;
            if (comparison.equalsIgnoreCase("~")) {
                tempComparison = "IN";
            } else if (Arrays.asList("IS_NULL", "NOT_NULL").contains(comparison)) {
                tempComparison = comparison.replace("_", "");
            }

            if (!ObjectUtils.isEmpty(field.getWhereOption())
                    && org.springframework.util.StringUtils.commaDelimitedListToSet(field.getWhereOption()).contains(tempComparison)) {
                if ((MapUtils.isNotEmpty(rangFieldContext) && !ObjectUtils.isEmpty(rangFieldContext.get(rangeFieldAlias)))) {
                    String rangFieldValue = rangFieldContext.get(rangeFieldAlias);
                    // For "10,20" an extra copy gets "<=", the "_after" alias reset and value 20,
                    // while the field itself gets ">=", the "_before" reset and value 10. With
                    // ",20" only the copy is added and the field is skipped; with "10" only the
                    // field is added.
                    if ("~".equalsIgnoreCase(comparison)) {
                        String[] split = rangFieldValue.split(",");
                        if (split.length == 2 && StringUtils.isNotBlank(split[1])) {
                            CustomizeConfigField extraField = new CustomizeConfigField();
                            BeanUtils.copyProperties(field, extraField);
                            extraField.setWhereOption("<=");
                            extraField.resetFieldAlias("_after");
                            extraField.setRangeField(true);
                            newFieldList.add(extraField);
                            fieldValueMap.put(extraField.getFieldAlias(), split[1]);
                        }
                        if (StringUtils.isBlank(split[0])) {
                            continue;
                        }
                        comparison = ">=";
                        field.resetFieldAlias("_before");
                        fieldValueMap.put(field.getFieldAlias(), split[0]);
                        field.setRangeField(true);
                    } else if ("IN".equalsIgnoreCase(comparison)) {
                        field.setFieldAlias(rangeFieldAlias);
                        field.setRangeField(true);
                        fieldValueMap.put(rangeFieldAlias, rangFieldValue);
                    }
                }
                field.setWhereOption(comparison);
                newFieldList.add(field);
            }
        }

        // NEGATE applies only to non-range fields whose comparison is exactly "<>"; every other
        // kept field, range parts included, gets DEFAULT.
        if (CollectionUtils.isNotEmpty(newFieldList)) {
            newFieldList.forEach(field -> {
                if (!field.isRangeField() && !ObjectUtils.isEmpty(field.getWhereOption()) && ObjectUtils.nullSafeEquals("<>", field.getWhereOption())){
                    field.setSpliceWhereType(CustomizeConstants.WhereType.NEGATE);
                }else{
                    field.setSpliceWhereType(CustomizeConstants.WhereType.DEFAULT);
                }

            });
            unitConfig.setFields(newFieldList);
        } else if (MapUtils.isEmpty(orderFieldMap)) {
            unitConfig.setFields(newFieldList);
            CustomizeHelper.clearSearchBarContext();
            logger.debug("Process Search bar field : not match any field");
        }
    }

    @Override
    public List<CustomizeConfig> getAllCustomizeConfig() {
        Set<String> unitCodes = getUnitCode();
        if (CollectionUtils.isEmpty(unitCodes)){
            return null;
        }

        return unitCodes.stream().map(this::getCustomizeConfig)
                .collect(Collectors.toList());
    }

    @Override
    public Long getTenantId() {
        if (RequestContextHolder.getRequestAttributes() != null) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                    .getRequestAttributes()).getRequest();
            String tenantId = request.getParameter("customizeTenantId");
            CustomUserDetails requestUser = DetailsHelper.getUserDetails();
            if (requestUser != null && CollectionUtils.emptyIfNull(requestUser.getTenantIds()).stream()
                    .anyMatch(id -> String.valueOf(id).equals(tenantId))) {
                return Long.valueOf(tenantId);
            }
        }
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        if (userDetails == null) {
            throw new CommonException(
                    "can not get user details info please make sure invoke this method in web request!");
        }
        return userDetails.getTenantId();
    }

    @Override
    public Object translateResult(Object result) {
        // With no unit code in the request, the result is returned untouched rather than
        // translated.
        Set<String> unitCodes = getUnitCode();
        if (CollectionUtils.isEmpty(unitCodes)){
            return result;
        }
        return translateResult(result, unitCodes);
    }

    @Override
    public Object translateResult(Object result, String unitCode) {
        Set<String> unitCodes = new HashSet<>();
        unitCodes.add(unitCode);
        return translateResult(result, unitCodes);
    }

    /**
     * Any Throwable raised while translating, including errors from getTenantId or the value-list
     * adapter, is logged and the untranslated result is returned; without a user nothing is
     * translated.
     */
    protected Object translateResult(Object result, Set<String> unitCodes) {
        try {
            if (CollectionUtils.isEmpty(unitCodes)) {
                return result;
            }
            CustomUserDetails userDetails = DetailsHelper.getUserDetails();
            if (userDetails == null) {
                return result;
            }
            CustomizeAttributeTranslateContext context = new CustomizeAttributeTranslateContext();

            context.setTenantId(getTenantId());
            context.setUnitCodes(unitCodes.toArray(new String[0]));
            return handleResult(result, context);
        } catch (Throwable e) {
            logger.error("translate customize result error !", e);
            return result;
        }
    }

    @Override
    public void validCustomizeField(Map<String, Object> unitCodeParamMap) {
        validCustomizeField(unitCodeParamMap, null);
    }

    @Override
    public void validCustomizeField(Map<String, Object> unitCodeParamMap, Map<String, ValidContext> validFunctionMap) {
        if (MapUtils.isEmpty(unitCodeParamMap)) {
            return;
        }
        Map<String, Map> headerParam = new HashMap<>();
        Map<String, Collection<Map>> lineParam = new HashMap<>();
        Long tenantId = getTenantId();
        //1.convert to Map
        convertMap(unitCodeParamMap, headerParam, lineParam);
        //2.loop validConfigField
        Set<String> result = new HashSet<>();
        unitCodeParamMap.keySet().forEach(t -> {
            Collection<String> tempResult = validConfigField(t, headerParam, lineParam, tenantId, validFunctionMap);
            result.addAll(tempResult);
        });

        //3.formatResult
        if (CollectionUtils.isNotEmpty(result)) {
            throw new CommonException("error.cusz.field.not_null", org.springframework.util.StringUtils.collectionToCommaDelimitedString(result));
        }
    }

    /**
     * Converts every bean into a plain map of its properties through BeanMap, then overlays any
     * non-null _innerMap entries, which override properties of the same name. Unit keys pass
     * through convertUnitCode, so validation and condition expressions refer to units by that
     * form. If any element of a collection fails to convert, the whole unit's lines are skipped
     * without a log.
     */
    protected void convertMap(Map<String, Object> unitCodeParamMap, Map<String, Map> headerParam, Map<String, Collection<Map>> lineParam) {
        unitCodeParamMap.forEach((key, value) -> {
            String keyConvert = convertUnitCode(key);
            if (value instanceof Collection) {
                try {
                    Collection valueColl = (Collection) value;
                    Collection values = new ArrayList(valueColl.size());
                    for (Object temp : valueColl) {
                        Map args = new HashMap(BeanMap.create(temp));
                        if (args.containsKey("_innerMap")) {
                            Object innerMap = args.get("_innerMap");
                            if (innerMap != null) {
                                args.putAll((Map) innerMap);
                            }
                        }
                        values.add(args);
                    }
                    lineParam.put(keyConvert, values);
                } catch (Exception e) {
                    //converException skip
                }
            } else {
                Map args = new HashMap(BeanMap.create(value));
                if (args.containsKey("_innerMap")) {
                    Object innerMap = args.get("_innerMap");
                    if (innerMap != null) {
                        args.putAll((Map) innerMap);
                    }
                }
                headerParam.put(keyConvert, args);
            }
        });
    }

    @Override
    public CustomizeSQLInterceptorContext getAttributeContext(Set<String> unitCodes) {
        //1.init Context
        try {
            if (org.springframework.util.CollectionUtils.isEmpty(unitCodes)) {
                return null;
            }
            CustomizeSQLInterceptorContext interceptorContext = new CustomizeSQLInterceptorContext();

            //2.add Config Context
            for (String unitCode : unitCodes) {
                // Codes are trimmed here because the set from the request parameter may carry
                // spaces around the commas.
                unitCode = unitCode.trim();
                UnitMetaData unitMetaData = configDataService.getUnitMetaData(unitCode);

                if (unitMetaData == null || ObjectUtils.nullSafeEquals(0, unitMetaData.getEnableFlag())) {
                    continue;
                }
                UnitConfigContext configContext = new UnitConfigContext();
                configContext.setUnitCode(unitCode);
                configContext.setMasterTable(unitMetaData.getModelTable());

                CustomizeConfig customizeConfig = "SEARCHBAR".equalsIgnoreCase(unitMetaData.getUnitType())
                        ? getSearchBarCustomizeConfig(unitCode) : getCustomizeConfig(unitCode);

                if (customizeConfig != null && !org.springframework.util.CollectionUtils.isEmpty(customizeConfig.getFields())) {
                    if (StringUtils.isBlank(configContext.getMasterTable())) {
                        configContext.setMasterTable(customizeConfig.getMasterTable());
                    }

                    customizeConfig.getFields().forEach(t -> {
                                // Search-bar sort fields that are not table columns take the
                                // unit's model table, so addFlexField files them under that table.
                                if ("SEARCHBAR".equalsIgnoreCase(unitMetaData.getUnitType())
                                        && t.isNotTableField() && CustomizeConstants.Flag.ENABLED_FLAG_Y.equals(t.getSortedFlag())){
                                    t.setModelTableName(unitMetaData.getModelTable());
                                }
                                configContext.addFlexField(t.getModelTableName(), t);
                            }
                    );
                } else {
                    //there is no customize config
                    if (org.springframework.util.StringUtils.isEmpty(unitMetaData.getModelTable())) {
                        continue;
                    }
                }
                //add sql fields
                configContext.setUnitType(unitMetaData.getUnitType());
                if (!org.springframework.util.StringUtils.isEmpty(unitMetaData.getSqlIds())) {
                    // Split on bare commas without trimming, so "a, b" yields "a" and " b".
                    List<String> list = Arrays.asList(unitMetaData.getSqlIds().split(","));
                    configContext.setSqlIds(list);
                }
                interceptorContext.addConfigContext(configContext);
            }
            if (!org.springframework.util.CollectionUtils.isEmpty(interceptorContext.getConfigContexts())) {
                return interceptorContext;
            }
            return null;
        } catch (Exception e) {
            logger.error(ThrowableUtil.stackTraceToString(e));
            return null;
        }
    }

    @Override
    public boolean isVisibleField(String unitCode, String fieldCode, Map<String, Object> unitCodeParamMap) {
        Assert.notNull(unitCode, "unitCode can not be null!");
        Assert.notNull(fieldCode, "fieldCode can not be null!");
        Map<String, Map> headerParam = new HashMap<>();
        Map<String, Collection<Map>> lineParam = new HashMap<>();
        Long tenantId = getTenantId();
        //1.convert to Map
        convertMap(unitCodeParamMap, headerParam, lineParam);
        Map<String, Object> conditionMap = new HashMap<>(headerParam);
        if (MapUtils.isNotEmpty(lineParam)) {
            lineParam.forEach((k, v) -> {
                if (CollectionUtils.isNotEmpty(v)) {
                    conditionMap.put(k, v.iterator().next());
                }
            });
        }
        // The "self" entry lets context conditions, which become paths such as "self.tenantId" in
        // execConditionExpr, resolve against the logged-in user.
        conditionMap.put("self", DetailsHelper.getUserDetails());
        Map<String, String> cacheResult = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                () -> redisHelper.hshGetAll("hpfm:ui-customize-modeler:config:field:" + tenantId + ":" + unitCode));
        boolean isVisible = true;
        boolean findByTenantConfig = false;
        if (MapUtils.isNotEmpty(cacheResult)) {
            for (String value : cacheResult.values()) {
                try {
                    // Entries equal to "NILL" carry no field config and are skipped; an entry that
                    // fails to parse or evaluate is logged and the next entry is tried.
                    if ("NILL".equals(value)) {
                        continue;
                    }
                    ConfigField configField = objectMapper.readValue(value, ConfigField.class);
                    if (configField == null) {
                        continue;
                    }
                    // Fields are matched by camel-hump alias, or by code when the alias is empty,
                    // ignoring case against the requested fieldCode.
                    String field = StringUtils.isNotEmpty(configField.getFieldAlias()) ? StringUtil.underlineToCamelhump(configField.getFieldAlias()) :
                            StringUtil.underlineToCamelhump(configField.getFieldCode());
                    if (!fieldCode.equalsIgnoreCase(field)) {
                        continue;
                    }
                    findByTenantConfig = true;
                    FieldConditionHeader header = CustomizeUtils.matchVisibleHeader(configField.getConditionHeaders());
                    //如果存在真实条件
                    if (header != null && !CollectionUtils.isEmpty(header.getLines())) {
                        String visibleExpr = execConditionExpr("visible", configField);
                        isVisible = CustomizeUtils.evaluateAsBoolean(visibleExpr, conditionMap, false);
                        break;
                    }
                    // else是老版本
                    if (ObjectUtils.nullSafeEquals(configField.getVisible(), 0)) {
                        return false;
                    }
                    if (ObjectUtils.nullSafeEquals(configField.getVisible(), 1)) {
                        return true;
                    }
                    findByTenantConfig = false;
                    break;
                } catch (Exception e) {
                    // visible error skip!
                    logger.warn("valid visible error", e);
                }
            }
        }
        // The unit-level fallback treats only a fieldVisible of 0 as hidden; a missing hash, or a
        // field missing from it, keeps the current value, which is still true here.
        if (!findByTenantConfig) {
            Map<String, String> result = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                    () -> redisHelper.hshGetAll("hpfm:ui-customize-modeler:unit:field:" + unitCode));
            if (MapUtils.isEmpty(result)) {
                return isVisible;
            }
            for (String value : result.values()) {
                UnitField unitField = redisHelper.fromJson(value, UnitField.class);
                String field = StringUtils.isNotEmpty(unitField.getFieldAlias()) ? StringUtil.underlineToCamelhump(unitField.getFieldAlias()) :
                        StringUtil.underlineToCamelhump(unitField.getFieldCode());
                if (!fieldCode.equalsIgnoreCase(field)) {
                    continue;
                }
                isVisible = !ObjectUtils.nullSafeEquals(0, unitField.getFieldVisible());
                break;
            }
        }
        return isVisible;
    }

    @Override
    public List<ConfigField> getConfigFields(String unitCode, Long tenantId) {
        return configDataService.getConfigFields(unitCode, tenantId);
    }

    @Override
    public List<ConfigField> getConfigExtendFields(String unitCode, Long tenantId) {
        return configDataService.getConfigExtendFields(unitCode, tenantId);
    }

    @Override
    public List<UnitField> getUnitFields(String unitCode) {
        return configDataService.getUnitFields(unitCode);
    }

    /**
     * Returns the display names of required fields found empty for one unit. Without tenant
     * config, meaning an empty hash or one containing "NILL", only custom valid functions run,
     * against the unit fields. Otherwise each config field is checked for visibility on the first
     * parameter row, then its required expression on every row. A required row whose value, or its
     * bound field's value, is empty adds the field's name through processTlMap.
     */
    protected Collection<String> validConfigField(String unitCode, Map<String, Map> headerParam, Map<String, Collection<Map>> lineParam, Long tenantId, Map<String, ValidContext> validFunctionMap) {
        Map<String, String> cacheResult = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                () -> redisHelper.hshGetAll("hpfm:ui-customize-modeler:config:field:" + tenantId + ":" + unitCode));
        // 如果没有配置租户级配置,而且MAP为空不需要进行字段处理
        boolean noTenantConfig = MapUtils.isEmpty(cacheResult) || cacheResult.containsValue("NILL");
        if (noTenantConfig && MapUtils.isEmpty(validFunctionMap)) {
            return new ArrayList<>();
        } else if (noTenantConfig && MapUtils.isNotEmpty(validFunctionMap)) {
            //如果没有配置租户级配置，使用单元字段进行校验
            List<UnitField> unitFields = configDataService.getUnitFields(unitCode);
            for (UnitField unitField : unitFields) {
                // For each unit field with a registered function, a failing check throws
                // CommonException immediately with that field code, ending validation for all
                // units.
                String fieldCode = unitField.fieldCode();
                if (validFunctionMap.containsKey(fieldCode)) {
                    ValidContext validContext = validFunctionMap.get(fieldCode);
                    boolean isValid = validContext.getValidFunction().valid(fieldCode, validContext.getContext());
                    if (!isValid) {
                        logger.error("Valid ConfigField failed, and configField = {}", fieldCode);
                        throw new CommonException("error.cusz.field.not_null", fieldCode);
                    }
                }
            }
            return new ArrayList<>();
        }
        //收集bindField对应的字段
        List<UnitField> unitFields = configDataService.getUnitFields(unitCode);
        Map<String, String> bindFieldMap = new HashMap<>(16);

        // A bindField such as "companyId.companyName" maps its part before the first dot,
        // "companyId", to the camel-hump alias or code of the field that declares it. Tenant
        // config fields are added after unit fields, so on the same key the tenant field wins.
        if (CollectionUtils.isNotEmpty(unitFields)) {
            unitFields.forEach(unitField -> {
                String bindField = unitField.getBindField();
                if (!StringUtils.isBlank(bindField) && bindField.contains(".")) {
                    String bindFieldCode = org.springframework.util.StringUtils.split(unitField.getBindField(), ".")[0];
                    bindFieldMap.put(bindFieldCode,
                            StringUtils.isNotEmpty(unitField.getFieldAlias()) ? StringUtil.underlineToCamelhump(unitField.getFieldAlias()) :
                                    StringUtil.underlineToCamelhump(unitField.getFieldCode()));
                }
            });
        }

        List<ConfigField> configFields = new ArrayList<>(cacheResult.size());
        for (String value : cacheResult.values()) {
            ConfigField configField = redisHelper.fromJson(value, ConfigField.class);
            configFields.add(configField);

            String bindField = configField.getBindField();
            if (!StringUtils.isBlank(bindField) && bindField.contains(".")) {
                String bindFieldCode = org.springframework.util.StringUtils.split(configField.getBindField(), ".")[0];
                bindFieldMap.put(bindFieldCode,
                        StringUtils.isNotEmpty(configField.getFieldAlias()) ? StringUtil.underlineToCamelhump(configField.getFieldAlias()) :
                                StringUtil.underlineToCamelhump(configField.getFieldCode()));
            }
        }

        Map<String, String> resultMap = new HashMap<>();
        String convertUnitCode = convertUnitCode(unitCode);

        // 只有头参数没有行参数时按头处理
        boolean isHeader = headerParam.containsKey(convertUnitCode) && !lineParam.containsKey(convertUnitCode);
        for (ConfigField configField : configFields) {
            try {
                //fieldCode
                String fieldCode = StringUtils.isNotEmpty(configField.getFieldAlias()) ? StringUtil.underlineToCamelhump(configField.getFieldAlias()) :
                        StringUtil.underlineToCamelhump(configField.getFieldCode());
                //可见性
                List<Map> paramMap;
                if (isHeader) {
                    //只有头没有行
                    paramMap = new ArrayList<>();
                    paramMap.add(headerParam.get(convertUnitCode));
                } else {
                    // When the unit has neither header nor lines this lookup gives null, and the
                    // exception that follows is logged by the catch below, skipping the field.
                    Collection lines = lineParam.get(convertUnitCode);
                    paramMap = new ArrayList<>(lines.size());
                    paramMap.addAll(lines);
                }
                String visibleExpr = execConditionExpr("visible", configField);
                boolean isVisible = false;
                Map<String, Object> conditionMap = new HashMap<>(headerParam);
                conditionMap.put("self", DetailsHelper.getUserDetails());
                // The loop breaks after the first row, so visibility for all rows is decided by
                // the first header or line alone.
                for (Map args : paramMap) {
                    conditionMap.put(convertUnitCode, args);
                    isVisible = CustomizeUtils.evaluateAsBoolean(visibleExpr, conditionMap);
                    break;
                }
                if (!isVisible) {
                    logger.info("ignore validConfigField visible = false , configField = {}", configField.toString());
                    continue;
                }
                FieldConditionHeader header = CustomizeUtils.matchRequiredHeader(configField.getConditionHeaders());
                // 无条件 且老版本 必填配置
                if (header == null && ObjectUtils.nullSafeEquals(configField.getFieldRequired(), -1) && validFunctionMap != null && validFunctionMap.containsKey(fieldCode)) {
                    ValidContext validContext = validFunctionMap.get(fieldCode);
                    boolean isValid = validContext.getValidFunction().valid(fieldCode, validContext.getContext());
                    if (!isValid) {
                        logger.error("Valid ConfigField failed, and configField = {}", configField.getFieldCode());
                        throw new CommonException("error.cusz.field.not_null", configField.getFieldCode());
                    }
                }
                //find matching head
                String conditionExp = execConditionExpr("required", configField);
                // Each row is bound under the unit key in turn, so a line-level condition sees
                // that line; the resultMap keeps one name per field however many rows fail.
                for (Map args : paramMap) {
                    conditionMap.put(convertUnitCode, args);
                    boolean isValid = CustomizeUtils.evaluateAsBoolean(conditionExp, conditionMap);
                    if (isValid) {
                        String checkFieldCode = fieldCode;
                        if (bindFieldMap.containsKey(fieldCode)) {
                            checkFieldCode = bindFieldMap.get(fieldCode);
                        }

                        Object object = args.get(checkFieldCode);
                        if (ObjectUtils.isEmpty(object)) {
                            processTlMap(unitCode, resultMap, configField, fieldCode);
                        }
                    }
                }
            } catch (CommonException e) {
                throw e;
            } catch (Exception e) {
                //ignore
                logger.warn("valid error! ignore", e);
            }
        }
        return resultMap.values();
    }

    /**
     * Builds an expression of the form "${...}" from the field's condition header. Without a
     * header or lines it falls back to legacy flags: required is true only when fieldRequired is
     * 1, and visible is false only when visible is 0. With conditions, "1 and 2" is uppercased to
     * "1 && 2", each code is marked once, then each mark is replaced by its line, for example
     * "<unit>.<field> == 'NEW' && self.tenantId == '0'", giving "${<unit>.<field> == 'NEW' &&
     * self.tenantId == '0' }".
     */
    protected String execConditionExpr(String conType, ConfigField configField) {
        FieldConditionHeader header = "required".equalsIgnoreCase(conType) ? CustomizeUtils.matchRequiredHeader(configField.getConditionHeaders()) : CustomizeUtils.matchVisibleHeader(configField.getConditionHeaders());
        if (header == null || CollectionUtils.isEmpty(header.getLines())) {
            //兼容老版本
            if ("required".equalsIgnoreCase(conType)) {
                return ObjectUtils.nullSafeEquals(configField.getFieldRequired(), 1) ? "${ true }" : "${ false }";
            } else if ("visible".equalsIgnoreCase(conType)) {
                return ObjectUtils.nullSafeEquals(configField.getVisible(), 0) ? "${ false }" : "${ true }";
            }
        }
        String conditionExp = "${";
        conditionExp += header.getConExpression().toUpperCase().replaceAll("AND", "&&").replaceAll("OR", "||");
        //替换line 序号为具体条件
        for (FieldConditionLine t : header.getLines()) {
            conditionExp = conditionExp.replaceFirst(t.getConCode().toString(), SPLIT + t.getConCode() + SPLIT);
        }
        for (FieldConditionLine line : header.getLines()) {
            StringBuilder lineExp = new StringBuilder();

            String leftExp = "";
            // Source field codes go through underlineToCamelhump, and source unit codes through
            // convertUnitCode, so they match the keys convertMap put into the condition map.
            if ("CUZ_UNIT".equals(line.getSourceType())) {
                //左侧检测
                String sourceCode = StringUtil.underlineToCamelhump(line.getSourceFieldCode());
                leftExp = convertUnitCode(line.getSourceUnitCode()) + "." + sourceCode;
            } else if (StringUtils.isNotBlank(line.getSourceType()) && line.getSourceType().startsWith("CTX-")) {
                String sourceType = line.getSourceType();
                leftExp = "self.";
                switch (sourceType) {
                    case "CTX-loginName":
                        leftExp += "additionInfo.loginName";
                        break;
                    case "CTX-defaultCompany":
                        leftExp += "additionInfo.defaultCompanyId";
                        break;
                    case "CTX-currentRoleId":
                        leftExp += "roleId";
                        break;
                    case "CTX-tenantId":
                        leftExp += "tenantId";
                        break;
                    // An unlisted "CTX-" type leaves the bare "self." prefix, and a source type
                    // that is neither CUZ_UNIT nor "CTX-" leaves the left side empty.
                    default:
                }
            }
            lineExp.append(leftExp + convertCondition(line));
            if ("ISNULL".equals(line.getConExpression()) || "NOTNULL".equals(line.getConExpression())) {
                //判空条件无右侧表达式
            } else if ("fixed".equals(line.getTargetType())) {
                // Fixed targets are quoted as text literals, so a number such as 0 is compared as
                // '0'.
                lineExp.append("'").append(line.getTargetValue()).append("'");
            } else {
                String targetCode = StringUtil.underlineToCamelhump(line.getTargetFieldCode());
                lineExp.append(convertUnitCode(line.getTargetUnitCode()) + "." + targetCode);
            }
            //单个条件替换
            conditionExp = conditionExp.replace(SPLIT + line.getConCode() + SPLIT, lineExp.toString());
        }
        conditionExp += " }";
        return conditionExp;
    }

    /**
     * Adds a field's display name only the first time its fieldCode fails. The current language's
     * name overrides the default-language name, which in turn defaults to the fieldCode. A blank
     * name or the text "null" falls back to the unit-level field hash in Redis, where the last
     * entry whose code matches, ignoring case, supplies the name.
     */
    private void processTlMap(String unitCode, Map<String, String> resultMap, ConfigField configField, String fieldCode) {
        if (!resultMap.containsKey(fieldCode)) {
            Map<String, String> fieldNames = configField.get_tls().get("fieldName");
            String name = fieldNames.getOrDefault(LanguageHelper.getDefaultLanguage(), fieldCode);
            if (fieldNames.containsKey(LanguageHelper.language())) {
                name = fieldNames.get(LanguageHelper.language());
            }

            if ("null".equalsIgnoreCase(name) || StringUtils.isBlank(name)) {
                Map<String, String> result = SafeRedisHelper.execute(TorraRoService.Platform.REDIS_DB, redisHelper,
                        () -> redisHelper.hshGetAll("hpfm:ui-customize-modeler:unit:field:" + unitCode));
                if (MapUtils.isNotEmpty(result)) {
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        String k = entry.getKey();
                        String v = entry.getValue();
                        UnitField unitField = redisHelper.fromJson(v, UnitField.class);
                        if (configField.getFieldCode().equalsIgnoreCase(unitField.getFieldCode())) {
                            name = unitField.getFieldNameFromTl();
                        }
                    }
                }
            }
            resultMap.put(fieldCode, name);
        }
    }

    /**
     * Maps stored operators to expression syntax: "=" becomes " == ", the null tests compare with
     * null, and anything else, such as ">=", is padded with spaces. A null conExpression makes the
     * switch throw NullPointerException.
     */
    private String convertCondition(FieldConditionLine line) {
        switch (line.getConExpression()) {
            case "=":
                return " == ";
            case "ISNULL":
                return " == null ";
            case "NOTNULL":
                return " != null ";
            default:
                return " " + line.getConExpression() + " ";
        }
    }

    /**
     * "SODR.ORDER_LINE" becomes "sodr_order_line" before underlineToCamelhump; a null code throws
     * NullPointerException.
     */
    private String convertUnitCode(String unitCode) {
        return StringUtil.underlineToCamelhump(unitCode.toLowerCase().replace(".", "_"));
    }

    @Override
    public Set<String> getUnitCode() {
        //尝试从参数里面获取unitCode
        Set<String> result = new HashSet<>();
        if (RequestContextHolder.getRequestAttributes() == null) {
            return result;
        }
        Map<String, String[]> requestParam = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getParameterMap();
        if (!requestParam.containsKey("customizeUnitCode")) {
            return result;
        }
        result = org.springframework.util.StringUtils.commaDelimitedListToSet(requestParam.get("customizeUnitCode")[0]);
        return result;
    }

    /**
     * Units are applied one after another, each to the output of the previous, so a later unit
     * sees the _innerMap the earlier ones wrote.
     */
    private Object handleResult(Object result, CustomizeAttributeTranslateContext context) throws Throwable {
        if (result == null) {
            return null;
        }
        for (String unitCode : context.getUnitCodes()) {
            result = handleResult(unitCode, result, context);
        }
        return result;
    }

    /**
     * Filter, query-form and search-bar units are skipped because their configs only shape
     * queries. For a collection, every row's values are gathered before any lookup, so each value
     * list is queried once for the whole collection, and the rows are then translated against that
     * shared result.
     */
    private Object handleResult(String unitCode, Object result, CustomizeAttributeTranslateContext context) throws Throwable {
        UnitMetaData unitMetaData = configDataService.getUnitMetaData(unitCode);
        if (unitMetaData == null || ObjectUtils.nullSafeEquals(0, unitMetaData.getEnableFlag())) {
            return result;
        }
        if ("FILTER".equals(unitMetaData.getUnitType()) || "QUERYFORM".equals(unitMetaData.getUnitType()) || "SEARCHBAR".equals(unitMetaData.getUnitType())) {
            return result;
        }
        CustomizeConfig config = configDataService.getUnitConfig(context.getTenantId(), unitCode);
        if (config == null || CollectionUtils.isEmpty(config.getFields())) {
            return result;
        }
        Object data;
        // 处理 返回的数据类型是ResponseEntity 的特殊情况
        if (result instanceof ResponseEntity) {
            data = ((ResponseEntity) result).getBody();
        } else {
            data = result;
        }
        if (data == null) {
            return null;
        }
        if (data instanceof Collection) {
            Collection collection = (Collection) data;
            // 获取域值对应的lov参数
            for (Object object : collection) {
                Map args = BeanMap.create(object);
                addParam(args, context, config);
            }
            Map<String, Map<String, String>> translationResult = getTranslationResult(context);
            for (Object object : collection) {
                translation(object, translationResult, context);
            }
            return collection;
        } else {
            Map args = BeanMap.create(data);
            addParam(args, context, config);
            Map<String, Map<String, String>> translationResult = getTranslationResult(context);
            translation(data, translationResult, context);
            return data;
        }
    }

    /**
     * For each config field, records its encrypt flag under the field name, using -1 when unset,
     * and registers the row's values with the value-list code. SELECT widgets use valueSource
     * directly as the list code. LOV widgets resolve valueSource as a view code and register the
     * view's list code, caching the view as well; an empty code or an unknown view skips the
     * field. Runs once per row, so list info is fetched again for every row.
     */
    private void addParam(Map args, CustomizeAttributeTranslateContext context, CustomizeConfig config) {
        Long tenantId = getTenantId();
        config.getFields().forEach(item -> {
            // 未配置加密标识时记为-1
            context.getFieldEncrypt().put(item.fieldName(), Objects.isNull(item.getEncryptFlag()) ? -1 : item.getEncryptFlag());
            String lovCode = item.getValueSource();
            if (Objects.equals(item.getWidgetType(), "SELECT")) {
                //手动维护LOV
                add(item, args, item.getValueSource(), context);
                if (!org.springframework.util.StringUtils.isEmpty(lovCode)) {
                    LovDTO lovDTO = lovAdapter.queryLovInfo(lovCode, tenantId);
                    context.addLov(lovDTO);
                }
            } else if (Objects.equals(item.getWidgetType(), "LOV")) {
                //外键
                String lovViewCode = item.getValueSource();
                if (StringUtils.isEmpty(lovViewCode)) {
                    return;
                }
                LovViewDTO lovViewDTO = lovAdapter.queryLovViewInfo(lovViewCode, context.getTenantId());
                if (lovViewDTO == null) {
                    return;
                }
                add(item, args, lovViewDTO.getLovCode(), context);
                lovCode = lovViewDTO.getLovCode();
                if (!org.springframework.util.StringUtils.isEmpty(lovCode)) {
                    LovDTO lovDTO = lovAdapter.queryLovInfo(lovCode, tenantId);
                    context.addLov(lovDTO);
                    context.addLovView(lovDTO.getLovCode(), lovViewDTO);
                }
            }
        });
    }

    /**
     * Reads the value from the flattened bean property first, and falls back to the nested "flex"
     * map only when that property is empty. "A,B,A" yields the distinct values A and B, which are
     * chunked by CustomizeUtils.subList, and each non-empty item is registered.
     */
    private void add(CustomizeConfigField flexField, Map flex, String lovCode, CustomizeAttributeTranslateContext context) {
        String fieldName = flexField.fieldName();
        if (!ObjectUtils.isEmpty(flex.get(fieldName))) {
            String value = String.valueOf(flex.get(fieldName));
            CustomizeUtils.subList(new ArrayList<>(org.springframework.util.StringUtils.commaDelimitedListToSet(value)), MULTI_LOV_TRANSLATE_SIZE
            ).forEach(t -> {
                if (!org.springframework.util.StringUtils.isEmpty(t)) {
                    context.addLovField(fieldName, t, lovCode);
                }
            });
            return;
        }
        //兼容不扁平化字段,注意创建时可能没有值需要兼容
        if (flex.containsKey("flex") && !ObjectUtils.isEmpty(flex.get("flex"))) {
            Map innerMap = (Map) flex.get("flex");
            if (!ObjectUtils.isEmpty(innerMap.get(fieldName))) {
                String value = String.valueOf(innerMap.get(fieldName));
                CustomizeUtils.subList(
                        new ArrayList<>(org.springframework.util.StringUtils.commaDelimitedListToSet(value)), MULTI_LOV_TRANSLATE_SIZE
                ).forEach(t -> {
                    if (!org.springframework.util.StringUtils.isEmpty(t)) {
                        context.addLovField(fieldName, t, lovCode);
                    }
                });
            }

        }
    }

    /**
     * Returns null rather than an empty map, which makes translation skip translationMap while
     * still rebuilding _innerMap.
     */
    private Map<String, Map<String, String>> getTranslationResult(CustomizeAttributeTranslateContext context) {
        Map<String, Map<String, String>> translationResult = translation(context);
        if (translationResult == null || translationResult.size() == 0) {
            return null;
        }
        return translationResult;
    }

    /**
     * Acts only on objects with a "flex" bean property. It starts from the object's existing
     * _innerMap, or a new map, and copies the flex entries into it. It translates both the
     * object's own properties and the flex entries into that map, then writes it back as
     * _innerMap. Objects implementing Child are handled recursively for every child, with the same
     * lookup result.
     */
    private void translation(Object obj, Map<String, Map<String, String>> translationResult, CustomizeAttributeTranslateContext context) throws Throwable {
        Map<String, String> map = context.getFieldMap();
        Map args = BeanMap.create(obj);
        if (!args.containsKey("flex")) {
            return;
        }
        Map<String, Object> flexMap = (Map<String, Object>) FieldUtils.readField(obj, "flex");
        if (flexMap == null) {
            flexMap = new HashMap<>(0);
        }
        Object innerMap = FieldUtils.readField(obj, "_innerMap");
        Map<String, Object> newFlex = innerMap == null ? new HashMap<>(32) : (Map<String, Object>) innerMap;
        newFlex.putAll(flexMap);
        if (MapUtils.isNotEmpty(translationResult)) {
            // 处理对象自身字段
            translationMap(args, map, translationResult, newFlex, context);
            // 处理flex中的字段
            translationMap(flexMap, map, translationResult, newFlex, context);
        }
        FieldUtils.writeField(obj, "_innerMap", newFlex);
        if (obj instanceof Child) {
            List<Object> chills = ((Child) obj).getChildren();
            if (CollectionUtils.isNotEmpty(chills)) {
                for (Object t : chills) {
                    translation(t, translationResult, context);
                }
            }
        }
    }

    /**
     * Only names present in the context's field map are translated, and null values are skipped. A
     * single value "A" with mapping A to Active stores the processed value under the name and
     * "Active" under nameMeaning. For "A,B" with B unmapped, the name gets the joined processed
     * keys and nameMeaning a map pairing each key with "Active" or the raw "B".
     */
    private void translationMap(Map map, Map<String, String> flexFieldMap, Map<String, Map<String, String>> translationResult, Map<String, Object> innerMap, CustomizeAttributeTranslateContext context) {
        map.forEach((name, value) -> {
            // 字段的加密情况
            Integer encryptFlag = context.getFieldEncrypt().get(name);
            if (flexFieldMap.containsKey(name.toString())) {
                String lovCode = flexFieldMap.get(name.toString());
                if (value == null) {
                    return;
                }
                String meaning = String.valueOf(value);
                Map<String, String> vm = translationResult.get(lovCode);
                boolean isMultipleFlag = meaning.contains(",");
                // 如果多选值则继续保留原先的逗号分隔方式
                if (isMultipleFlag) {
                    Map<String, String> result = new HashMap<>();
                    List<String> keys = new ArrayList<>();
                    org.springframework.util.StringUtils.commaDelimitedListToSet(meaning).forEach(t -> {
                        String translate = t;
                        if (org.springframework.util.StringUtils.isEmpty(translate)) {
                            return;
                        }
                        if (vm != null && vm.containsKey(t)) {
                            translate = vm.get(t);
                        }
                        String encryptValue = CustomizeUtils.processEncryptValue(context.getLovCache().get(lovCode), encryptFlag, t);
                        keys.add(encryptValue);
                        result.put(encryptValue, translate);
                    });
                    if (CollectionUtils.isNotEmpty(keys)) {
                        innerMap.put(name.toString(), org.springframework.util.StringUtils.collectionToCommaDelimitedString(keys));
                    }
                    innerMap.put(name + "Meaning", result);
                } else {
                    String encryptValue = CustomizeUtils.processEncryptValue(context.getLovCache().get(lovCode), encryptFlag, meaning);
                    innerMap.put(name.toString(), encryptValue);
                    if (vm != null && vm.containsKey(meaning)) {
                        meaning = vm.get(meaning);
                    }
                    innerMap.put(name + "Meaning", meaning);
                }
            }
        });
    }

    /**
     * Issues one queryLovValue call per list code with all values collected for it, keeping the
     * last meaning for a repeated value. A failing list is logged and left out, and the other
     * lists still translate; returns null when nothing was collected.
     */
    private Map<String, Map<String, String>> translation(CustomizeAttributeTranslateContext context) {
        Map<String, Set<String>> param = context.getLovParam();
        if (param == null || param.size() == 0) {
            return null;
        }
        Map<String, Map<String, String>> translationResult = new HashMap(16);
        param.forEach((lovCode, paramSet) -> {
            try {
                List<String> paramList = new ArrayList<>();
                paramList.addAll(paramSet);
                List<LovValueDTO> result = lovAdapter.queryLovValue(lovCode, context.getTenantId(), paramList);
                translationResult.put(lovCode, result.stream().collect(Collectors.toMap(LovValueDTO::getValue, lovValueDTO -> getMeaning(context, lovCode, lovValueDTO), (k1, k2) -> k2)));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        });
        return translationResult;
    }

    /**
     * Without metadata the plain meaning is used. With a cached view whose displayField is set,
     * the metadata is searched for that name as given, then in camel-hump form, then in underscore
     * form. The first hit is returned through nullSafeToString, which turns a null value into
     * "null"; with no hit the meaning is returned.
     */
    private String getMeaning(CustomizeAttributeTranslateContext context, String lovCode, LovValueDTO lovValue) {
        LovViewDTO lovView = context.getLovViewCache().get(lovCode);
        if (MapUtils.isEmpty(lovValue.getMetadata())) {
            return lovValue.getMeaning();
        }
        if (Objects.nonNull(lovView)) {
            String displayField = lovView.getDisplayField();
            if (StringUtil.isNotEmpty(displayField)) {
                Set<String> lovResultFieldNames = lovValue.getMetadata().keySet();
                Map<String, Object> metadata = lovValue.getMetadata();
                // lov view中定义的displayField可按原样、驼峰或下划线形式获取meaning
                if (lovResultFieldNames.contains(displayField)) {
                    return ObjectUtils.nullSafeToString(metadata.get(displayField));
                } else if (lovResultFieldNames.contains(StringUtil.underlineToCamelhump(displayField))) {
                    return ObjectUtils.nullSafeToString(metadata.get(StringUtil.underlineToCamelhump(displayField)));
                } else if (lovResultFieldNames.contains(StringUtil.camelhumpToUnderline(displayField))) {
                    return ObjectUtils.nullSafeToString(metadata.get(StringUtil.camelhumpToUnderline(displayField)));
                }
            }
        }
        return lovValue.getMeaning();
    }

}
