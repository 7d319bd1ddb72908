/*
 * Rewrites one configured field of each target object in a request or response data map by looking
 * its value up in a value set through LovAdapter. mappingDataMap picks the target objects, either
 * from each element of a root array held under "value" or from the configured cast root.
 * innerWrapperMapping walks nested lists down to maps, and paramValueMapping resolves the source
 * value and passes it to doLovTransform, then writes the result back into the object.
 * doLovTransform chooses the lookup by the castLovType in castJson, and the null-value and
 * multi-value strategies shape the output. One cache map, keyed by source value, is shared by
 * every object of a single call.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.alibaba.fastjson.JSONObject;
import com.github.underscore.lodash.U;

import io.pelnetro.core.exception.CommonException;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.platform.lov.adapter.LovAdapter;
import org.torraro.boot.platform.lov.dto.LovValueDTO;
import org.torraro.core.message.MessageAccessor;
import org.springframework.stereotype.Component;

/**
 * 值集转值处理程序
 *
 * @see SpringExpressionUtils
 *
 */
@Component
public class LovValueMappingHandler extends AbstractValueMappingHandler {

    /**
     * Supplies meanings for a source value and the full value list of a value-set code, tenant and
     * language.
     */
    @Resource
    private LovAdapter lovAdapter;

    /**
     * Entry point for one mapping line, called once for each data map to transform.
     */
    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, final ValueMappingLineConfigVO config,
                                  final ApiInvokeContext apiInvokeContext) {
        // Runs outside the try block, so a missing value-set code surfaces as a plain
        // NullPointerException before any lookup.
        Objects.requireNonNull(config.getCastLovCode(), "data cast sql must not be null");

        final String field = config.getCastField();
        final Long tenantId = config.getTenantId();
        final String lovCode = config.getCastLovCode();
        final String lovLang = config.getCastLovLang();
        // 值集字段是否指定
        final String lovField = Strings.isBlank(config.getCastLovField()) ? field : config.getCastLovField();
        final String castJson = config.getCastJson();
        // Lives only for this call, so repeated source values across array elements query the
        // adapter once.
        final Map<String, Object> mappingDataCache = new HashMap<>();

        try {
            // 特殊处理，如果根节点数组
            if (isRootArray(dataMap)) {
                // Each element of the root array is cast to a map; an element of another type
                // throws, and that is rewrapped below.
                List<?> dataMapListWrapper = (List<?>) dataMap.get("value");
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    Map<String, Object> idataMap = (Map) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    // Elements that lack the cast root are skipped instead of failing the whole
                    // array.
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapping(rootObj, idataMap, field, tenantId, lovField, lovCode, lovLang, castJson, mappingDataCache);
                }
                return;
            }

            // SPEL兼容，直接请求端的参数/响应JSON，单结构的解析（没有列表数组格式）
            Object rootObj = getRootObj(config.getCastRoot(), dataMap);
            if (rootObj != null) {
                innerWrapperMapping(rootObj, dataMap, field, tenantId, lovField, lovCode, lovLang, castJson, mappingDataCache);
            }
        } catch (Exception ex) {
            // Every failure, including the CommonException thrown by the EXCEPTION strategy,
            // reaches the caller as a RuntimeException whose message carries the cause's text.
            throw new RuntimeException("lov cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    /**
     * Lists are walked recursively, and only map or list elements are handled, so scalars inside a
     * list are ignored; a non-list root is handed on directly and must be a map.
     */
    private void innerWrapperMapping(Object rootObj, Map<String, Object> dataMap, String field, Long tenantId, String lovField, String lovCode, String lovLang, String castJson, Map<String, Object> mappingDataCache) {
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    paramValueMapping(nestedObject, dataMap, field, tenantId, lovField, lovCode, lovLang, castJson, mappingDataCache);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapping(nestedObject, dataMap, field, tenantId, lovField, lovCode, lovLang, castJson, mappingDataCache);
                }
            }
        } else {
            paramValueMapping(rootObj, dataMap, field, tenantId, lovField, lovCode, lovLang, castJson, mappingDataCache);
        }
    }

    private void paramValueMapping(Object rootObj, Map<String, Object> dataMap, String field, Long tenantId, String lovField, String lovCode, String lovLang, String castJson, Map<String, Object> mappingDataCache) {
        // A copy is taken so that adding "result" does not put that key into the target object;
        // putIfAbsent lets the object's own "result" field take precedence over the whole data
        // map.
        Map<String, Object> params = new HashMap<>((Map<String, Object>) rootObj);
        params.putIfAbsent("result", dataMap);
        // The lov field is resolved through SpringExpressionUtils against the object's fields plus
        // "result", and a null outcome stays null.
        String paramValue = paramValueToString(SpringExpressionUtils.parseExpression(lovField, params, String.class));
        String rs = doLovTransform(tenantId, lovCode, lovLang, paramValue, castJson, field, mappingDataCache);
        if (logger.isInfoEnabled()) {
            CustomUserDetails details = DetailsHelper.getUserDetails();
            // Repeats the language resolution of doLovTransform, for the log line only.
            String transformLang = "CONTEXT".equals(lovLang) ? (Objects.nonNull(details) ? details.getLanguage() : "zh_CN") : lovLang;
            logger.info("  - ValueSet transform result: [{}], using ValueSetCode: [{}], Setting Language: [{}], Transform Language: [{}],ValueSet Value: [{}],ValueSet Field: [{}]", new Object[]{rs, lovCode, lovLang, transformLang, paramValue, lovField});
        }
        // The translation is written into the target object, not into dataMap, and it may be null
        // or empty according to the strategies.
        U.set((Map) rootObj, field, rs);
    }

    /**
     * 字段如果是直接写死的，就直接返回原命名
     * json path 返回执行值
     *
     * @param field
     * @param dataMap
     * @return
     */
    public String getLovField(String field, Map<String, Object> dataMap) {
        // A "$." prefix marks a JSON path read from dataMap, giving null when nothing is found;
        // any other text is used as the field name itself.
        if (StringUtils.startsWith(field, "$.")) {
            Object value = jsonPathParse(dataMap, field);
            return Objects.nonNull(value) ? value.toString() : null;
        } else {
            // 指定值集的匹配字段
            return field;
        }
    }

    /**
     * 入参转string类型
     *
     * @param paramValue
     * @return
     */
    public String paramValueToString(Object paramValue) {
        // Keeps null as null instead of the text "null", so the null-value strategies can still
        // detect a missing value.
        if (Objects.isNull(paramValue)) {
            return null;
        }
        return Objects.toString(paramValue);
    }

    /**
     * 值集转换
     *
     * @param tenantId
     * @param lovCode
     * @param lovLang
     * @param paramValue
     * @param castJson
     * @param field
     * @param mappingDataCache
     * @return
     */
    public String doLovTransform(Long tenantId, String lovCode, String lovLang, String paramValue, String castJson, String field, Map<String, Object> mappingDataCache) {
        // The cache key is the source value alone, and HashMap accepts a null key, so every null
        // source shares one cached result.
        String cacheKey = paramValue;
        if (mappingDataCache.containsKey(cacheKey)) {
            return (String) mappingDataCache.get(cacheKey);
        }
        //lov匹配结果
        String result = "";
        //json字段内容map
        JSONObject castJsonContents;
        // Without castJson an empty object is used, so all three options below take their
        // defaults.
        if (StringUtils.isNoneBlank(castJson)) {
            castJsonContents = JSONObject.parseObject(castJson);
        } else {
            castJsonContents = new JSONObject();
        }
        // 默认使用当前上下文语言
        if ("CONTEXT".equals(lovLang)) {
            // CONTEXT becomes the current user's language, or zh_CN when there are no user
            // details, before any query runs.
            CustomUserDetails details = DetailsHelper.getUserDetails();
            if (Objects.nonNull(details)) {
                lovLang = details.getLanguage();
            } else {
                lovLang = "zh_CN";
            }
        }
        // 获取值集的方式，默认为解释值
        String castLovType = Objects.nonNull(castJsonContents.get("castLovType")) ? (String) castJsonContents.get("castLovType") : "MEANING";
        // 空值处理策略，默认为直接使用原值
        String castNullValueStrategy = Objects.nonNull(castJsonContents.get("castNullValueStrategy")) ? (String) castJsonContents.get("castNullValueStrategy") : "SOURCE";
        // 多值处理策略，默认为取第一个
        String castMultivaluedStrategy = Objects.nonNull(castJsonContents.get("castMultivaluedStrategy")) ? (String) castJsonContents.get("castMultivaluedStrategy") : "ONE";

        switch (castLovType) {
            case "MEANING":
                // The adapter handing back the source value itself is treated as no match; with
                // the default SOURCE strategy, "A" with no meaning therefore stays "A".
                result = lovAdapter.queryLovMeaning(lovCode, tenantId, paramValue, lovLang);
                result =
                        StringUtils.equals(result, paramValue) ? doNullValueStrategy(castNullValueStrategy, paramValue, field) : result;
                break;
            case "VALUE":
                // VALUE loads the whole value list and matches the source against meanings.
                List<LovValueDTO> lovValues = lovAdapter.queryLovValue(lovCode, tenantId, lovLang);
                result = lovMeaningToValue(castNullValueStrategy, castMultivaluedStrategy, lovValues, paramValue, castLovType, field);
                break;
            case "MTAG":
                // MTAG also matches against meanings, but returns the tag of the match.
                List<LovValueDTO> lovValueList = lovAdapter.queryLovValue(lovCode, tenantId, lovLang);
                result = lovMeaningToTag(castNullValueStrategy, castMultivaluedStrategy, lovValueList, paramValue, castLovType, field);
                break;
            case "VTAG":
                // VTAG matches the source against values and returns the tag.
                List<LovValueDTO> lovList = lovAdapter.queryLovValue(lovCode, tenantId, lovLang);
                result = lovValueToTag(castNullValueStrategy, castMultivaluedStrategy, lovList, paramValue, castLovType, field);
                break;
            default:
                // An unknown cast type returns the meaning directly, skipping the strategies and
                // the cache.
                return lovAdapter.queryLovMeaning(lovCode, tenantId, paramValue, lovLang);
        }
        // Null results are cached too, so a miss is not looked up again.
        mappingDataCache.put(cacheKey, result);
        return result;
    }

    /**
     * 根据描述转成字段值
     *
     * @param castNullValueStrategy
     * @param castMultivaluedStrategy
     * @param lovValues
     * @param paramValue
     * @param castLovType
     * @return
     */
    public String lovMeaningToValue(String castNullValueStrategy, String castMultivaluedStrategy, List<LovValueDTO> lovValues, String paramValue, String castLovType, String field) {
        // A blank source goes straight to the null-value strategy without scanning the list.
        if (StringUtils.isBlank(paramValue)) {
            return doNullValueStrategy(castNullValueStrategy, paramValue, field);
        }
        if (CollectionUtils.isEmpty(lovValues)) {
            // 值集没有值时，以原始值走空值处理
            return doNullValueStrategy(castNullValueStrategy, paramValue, field);
        }
        List<LovValueDTO> equalsList = new ArrayList<>();
        for (LovValueDTO valueDTO : lovValues) {
            // Exact, case-sensitive comparison with each meaning; all equal entries are collected
            // in list order.
            if (paramValue.equals(valueDTO.getMeaning())) {
                equalsList.add(valueDTO);
            }
        }
        // 没有匹配的值集配置项，走空值策略
        if (CollectionUtils.isEmpty(equalsList)) {
            return doNullValueStrategy(castNullValueStrategy, paramValue, field);
        }
        // 只有一个匹配，根据解析类型取对应内容
        if (CollectionUtils.isNotEmpty(equalsList) && equalsList.size() == 1) {
            // With a single match, VALUE returns its value, and MTAG returns its tag or applies
            // the null-value strategy when the tag is null.
            if ("VALUE".equals(castLovType)) {
                return equalsList.get(0).getValue();
            }
            if ("MTAG".equals(castLovType)) {
                if (Objects.isNull(equalsList.get(0).getTag())) {
                    return doNullValueStrategy(castNullValueStrategy, paramValue, field);
                }
                return equalsList.get(0).getTag();
            }
            // 其余类型暂不处理
        }
        // 多个匹配，根据多值策略，返回指定内容
        if (CollectionUtils.isNotEmpty(equalsList) && equalsList.size() > 1) {
            // Two or more matching meanings are resolved by the multi-value strategy.
            return doMultivaluedStrategy(castMultivaluedStrategy, equalsList, castLovType);
        }
        // Reached only with a single match and a cast type other than VALUE or MTAG.
        return "";
    }

    /**
     * 根据描述转成值集配置标签
     *
     * @param castNullValueStrategy
     * @param castMultivaluedStrategy
     * @param lovValues
     * @param paramValue
     * @param castLovType
     * @return
     */
    public String lovMeaningToTag(String castNullValueStrategy, String castMultivaluedStrategy, List<LovValueDTO> lovValues, String paramValue, String castLovType, String field) {
        // Shares the meaning match; the MTAG cast type selects the tag branches there.
        return lovMeaningToValue(castNullValueStrategy, castMultivaluedStrategy, lovValues, paramValue, castLovType, field);
    }

    /**
     * 根据字段值转成值集配置标签
     *
     * @param castNullValueStrategy
     * @param castMultivaluedStrategy
     * @param lovValues
     * @param paramValue
     * @param castLovType
     * @return
     */
    public String lovValueToTag(String castNullValueStrategy, String castMultivaluedStrategy, List<LovValueDTO> lovValues, String paramValue, String castLovType, String field) {
        // Unlike the meaning path, a blank source is not checked first; a null source matches
        // nothing and so reaches the null-value strategy.
        if (CollectionUtils.isEmpty(lovValues)) {
            return doNullValueStrategy(castNullValueStrategy, paramValue, field);
        }
        List<LovValueDTO> equalsList = new ArrayList<>();
        for (LovValueDTO valueDTO : lovValues) {
            if (paramValue != null && paramValue.equals(valueDTO.getValue())) {
                equalsList.add(valueDTO);
            }
        }
        // 没有匹配的值集配置项，走空值策略
        if (CollectionUtils.isEmpty(equalsList)) {
            return doNullValueStrategy(castNullValueStrategy, paramValue, field);
        }
        // 只有一个匹配，根据解析类型取对应内容
        if (CollectionUtils.isNotEmpty(equalsList) && equalsList.size() == 1) {
            if ("VTAG".equals(castLovType)) {
                String value = equalsList.get(0).getTag();
                // A blank tag counts as missing here, while the MTAG path treats only a null tag
                // as missing.
                return StringUtils.isNoneBlank(value) ? value : doNullValueStrategy(castNullValueStrategy, paramValue, field);
            }
        }
        // 多个匹配，根据多值策略，返回指定内容
        if (CollectionUtils.isNotEmpty(equalsList) && equalsList.size() > 1) {
            return doMultivaluedStrategy(castMultivaluedStrategy, equalsList, castLovType);
        }
        // Reached only with a single match when the cast type is not VTAG.
        return "";
    }

    /**
     * 空值处理
     *
     * @param castNullValueStrategy
     * @param source
     * @return
     */
    public String doNullValueStrategy(String castNullValueStrategy, String source, String field) {
        // NULL gives null, EMPTY gives "", EXCEPTION throws a localized message naming the field,
        // and SOURCE keeps the source value; any other name gives null.
        if ("NULL".equals(castNullValueStrategy)) {
            return null;
        }
        if ("EMPTY".equals(castNullValueStrategy)) {
            return "";
        }
        if ("EXCEPTION".equals(castNullValueStrategy)) {
            String message = MessageAccessor.getMessage("error.hitf.lov.mapping.null.value.strategy", new Object[]{field}).desc();
            throw new CommonException(message);
        }
        if ("SOURCE".equals(castNullValueStrategy)) {
            return source;
        }
        // 没有对应策略，直接返回null
        return null;
    }

    /**
     * 多值处理
     *
     * @param castMultivaluedStrategy
     * @param lovValues
     * @return
     */
    public String doMultivaluedStrategy(String castMultivaluedStrategy, List<LovValueDTO> lovValues, String castLovType) {
        // ALL joins the matches with commas, so values "1" and "2" give "1,2"; for the tag types,
        // null tags are left out.
        if ("ALL".equals(castMultivaluedStrategy)) {
            StringBuilder result = new StringBuilder();
            for (LovValueDTO valueDTO : lovValues) {
                if ("VALUE".equals(castLovType)) {
                    result.append(valueDTO.getValue());
                    result.append(",");
                }
                if (("MTAG".equals(castLovType) || "VTAG".equals(castLovType)) && Objects.nonNull(valueDTO.getTag())) {
                    result.append(valueDTO.getTag());
                    result.append(",");
                }
            }
            if (result.length() > 0) {
                // Drops only the trailing comma; when nothing was appended the result is "".
                result.deleteCharAt(result.lastIndexOf(","));
            }
            return result.toString();
        }
        // ONE takes the first match in the adapter's list order.
        if ("ONE".equals(castMultivaluedStrategy)) {
            if ("VALUE".equals(castLovType)) {
                return lovValues.get(0).getValue();
            }
            if ("MTAG".equals(castLovType)) {
                return lovValues.get(0).getTag();
            }
            if ("VTAG".equals(castLovType)) {
                return lovValues.get(0).getTag();
            }
        }
        // 默认空，所有都不匹配，返回空
        return null;
    }

    @Override
    public PacketValueMappingTypeEnum mappingType() {
        // Ties this handler to the LOV mapping type.
        return PacketValueMappingTypeEnum.LOV;
    }


}
