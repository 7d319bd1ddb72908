/*
 * Replaces a configured field in request or response data with the target value of the first
 * matching rule from an ordered list of value-mapping rules. mappingDataMap takes the rules from
 * the cast line or, when the line has none, from a cache-first loader. It then walks each
 * root-array element or the single root through innerWrapperMapValueDataProcess down to maps. For
 * each map, paramValueMapping rewrites each rule's condition with preprocessExpr into a Spring
 * expression over the node's keys plus "result". On the first true condition it converts the
 * rule's target value and sets it on the field.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.underscore.lodash.U;

import io.pelnetro.core.domain.Page;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineValConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.enums.ValueMappingValTypeEnum;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.CastCacheHelper;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.core.util.ResponseUtils;
import org.springframework.stereotype.Component;

/**
 * 值转换 映射符合指定要求的值
 */
@Component
public class ValValueMappingHandler extends AbstractValueMappingHandler {

    /**
     * Both injected beans are used only inside fetchDataMappingTargetFromCacheFirst, for the
     * remote load and the cache read.
     */
    @Resource
    private InterfaceFeignClient interfaceFeignClient;
    @Resource
    private CastCacheHelper castCacheHelper;

    /**
     * 映射转换的核心
     */
    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext) {
        // dataMap: {id=123456789, title=tttt}
        // 值转换配置: 优先使用行上的配置, 否则先从缓存加载
        List<ValueMappingLineValConfigVO> dataMappingTargetDTO = CollectionUtils.isEmpty(config.getValConfigs())
                ? Optional.ofNullable(fetchDataMappingTargetFromCacheFirst(
                        config.getTenantId(), config.getCastLineId(), config.getCastCode())).orElse(Collections.emptyList())
                : config.getValConfigs();

        // When the loader returns null it is treated as an empty rule list, and every field is
        // then left untouched. Errors during traversal or conversion are rethrown wrapped with
        // their cause.
        try {
            String field = config.getCastField();
            // A root array keeps its elements in a list under "value"; each element is matched on
            // its own, elements without a root object are skipped, and the method returns without
            // treating the wrapper as one object.
            if (isRootArray(dataMap)) {
                List<?> dataMapListWrapper = (List<?>) dataMap.get("value");
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    Map<String, Object> idataMap = (Map<String, Object>) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapValueDataProcess(rootObj, idataMap, field, dataMappingTargetDTO);
                }
                return;
            }

            Object rootObj = getRootObj(config.getCastRoot(), dataMap);
            if (rootObj != null) {
                innerWrapperMapValueDataProcess(rootObj, dataMap, field, dataMappingTargetDTO);
            }
        } catch (Exception ex) {
            throw new RuntimeException("value mapping cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    /**
     * Map遍历转换的递归
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void innerWrapperMapValueDataProcess(Object rootObj, Map<String, Object> dataMap, String field, List<ValueMappingLineValConfigVO> dataMappingTargetDTO) {
        // Nested lists recurse to any depth; only map elements are mapped, and any other value
        // inside a list is skipped.
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    paramValueMapping(nestedObject, dataMap, field, dataMappingTargetDTO);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapValueDataProcess(nestedObject, dataMap, field, dataMappingTargetDTO);
                }
            }
        } else {
            paramValueMapping(rootObj, dataMap, field, dataMappingTargetDTO);
        }
    }

    /**
     * 返回入参中每个配置
     *
     * @param dataMap               请求或者响应数组中的一个配置
     * @param dataMappingTargetDTOList each value mapping config for current cast line
     */
    @SuppressWarnings("unchecked")
    private void paramValueMapping(Object rootObj, Map<String, Object> dataMap, String field, List<ValueMappingLineValConfigVO> dataMappingTargetDTOList) {
        // 循环mappingTarget
        // 获取条件表达式
        // 如果匹配, 符合表达式
        // 给此值赋值

        // 当前节点的字段和完整数据
        // 此处作为表达式计算的上下文
        Map<String, Object> params = new HashMap<>((Map<? extends String, ?>) rootObj);
        // The expression context is a copy of the node plus "result" pointing at the whole data
        // map, so conditions can refer to sibling fields or to the full payload. A node that
        // already has its own "result" key keeps that value.
        params.putIfAbsent("result", dataMap);

        // Rules are tried in list order and the first whose condition yields true wins; the break
        // below stops later rules from running for this node.
        for (ValueMappingLineValConfigVO dataMappingTargetDTO : dataMappingTargetDTOList) {
            // 转换表达式 mappingCond
            String evaluateExpression = dataMappingTargetDTO.getEvaluateExpression();
            // 转换表达式结果值 mappingTarget
            String mappingTargetValue = dataMappingTargetDTO.getTargetValue();
            // 值类型
            String mappingTargetType = dataMappingTargetDTO.getFieldType().name();

            // 监测是否符合表达式并预处理
            String expression = StringEscapeUtils.unescapeJava(preprocessExpr(evaluateExpression));
            // A condition that fails to parse or evaluate is logged and counts as no match, as
            // does a null or false result.
            Boolean isMatch = false;
            try {
                isMatch = SpringExpressionUtils.parseExpression(expression, params, Boolean.class);
            } catch (Exception e) {
                logger.error("val value mapping expression error: ", e);
            }

            if (!Boolean.TRUE.equals(isMatch)) {
                // 不符合
                continue;
            }
            // 符合, 用mappingTarget设置原值
            if (logger.isDebugEnabled()) {
                logger.debug("  - val value mapping result: [{}], check condition: [{}], check param: [{}] check result: [{}], ", mappingTargetValue, expression, dataMap, isMatch);
            }

            // 是变量?
            // #{id} 代表从请求参数中取值
            try {
                // A target written as a token such as #{id}, ${id}, {id} or [id] is evaluated
                // against the same context to copy another value, and the literal text is kept if
                // evaluation throws. The value is then converted by the ValueMappingValTypeEnum
                // constant whose name equals the rule's field type and set at the field path.
                if (mappingTargetValue.matches("[#$]?[\\[{]([^\\s=+&|]+)[\\]}]")) {
                    mappingTargetValue = SpringExpressionUtils.parseExpression(mappingTargetValue, params, String.class);
                }
            } catch (Exception ignore) {}

            // 符合条件的值转换
            ValueMappingValTypeEnum mappingValType = EnumUtils.getEnum(ValueMappingValTypeEnum.class, mappingTargetType);
            Object typedExpectedValueOnMatch = mappingValType.convertToObjectValue(mappingTargetValue);

            U.set((Map<String, Object>) rootObj, field, typedExpectedValueOnMatch);
            break;
        }
    }

    /**
     * Escaped quotes are turned into single quotes before the outer pair is removed, so the last
     * remaining double quote is the closing one. The first character and everything from that last
     * double quote on are dropped. Example: "#{code} == \"2\"" becomes #{code} == '2' and then
     * code == '2'; "#{id} is null" becomes id == null. Blank input is returned as it is.
     */
    private static String preprocessExpr(String evaluateExpression) {
        // case 若evaluateExpression为  "\"#{id} false\"" 则处理完后为 id false
        // expression 是  is null 则处理完后为  == null
        String expression = evaluateExpression;
        if (StringUtils.isNotBlank(expression)) {
            // 把 "#{id} == \\\"2\\\"" 替换为 #{id} == '2'
            expression = expression.replaceAll("\\\\\"", "'");
            // 去掉首位的双引号
            expression = expression.substring("\"".length(), expression.lastIndexOf("\""));
            // 表达式内关键词处理: `is null` 转为 `== null`, `is not null` 转为 `!= null`
            expression = StringUtils.replace(expression, "is null", "== null");
            expression = StringUtils.replace(expression, "is not null", "!= null");

            // 通过正则把 #{id} 替换为 id
            String regex = "[#$]?[\\[{]([^\\s=+&|]+)[\\]}]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(expression);
            StringBuffer stringBuffer = new StringBuffer();
            // Each token is replaced with its captured name, and appendTail copies the text after
            // the last token. The name cannot contain whitespace, =, +, & or |, so a token never
            // spans an operator.
            while (matcher.find()) {
                String str = matcher.group(1);
                //得到被匹配字符串
                matcher.appendReplacement(stringBuffer, str);
            }
            // 收尾
            matcher.appendTail(stringBuffer);
            expression = stringBuffer.toString();
        }
        return expression;
    }

    @Override
    public PacketValueMappingTypeEnum mappingType() {
        return PacketValueMappingTypeEnum.VAL;
    }

    /**
     * 递归取出map中键为 "var" 的字符串值
     *
     * @param map    条件配置
     * @param fields 收集到的字段
     */
    @SuppressWarnings("unchecked")
    private static void loadConditionFields(Map<String, Object> map, List<String> fields) {
        // Walks a condition tree depth first and collects every String stored under a "var" key at
        // any map level. Lists are searched only through their map elements, so strings or lists
        // nested directly inside a list are ignored.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String && "var".equals(key)) {
                fields.add(Objects.toString(value));
            }
            if (value instanceof Map) {
                Map<String, Object> nestedMap = (Map<String, Object>) value;
                loadConditionFields(nestedMap, fields);
            }
            if (value instanceof List) {
                List<?> nestedArray = (List<?>) value;
                for (Object obj : nestedArray) {
                    if (obj instanceof Map) {
                        Map<String, Object> nestedMap = (Map<String, Object>) obj;
                        loadConditionFields(nestedMap, fields);
                    }
                }
            }
        }
    }


    /**
     * 先从缓存加载, 否则远程加载并写入缓存
     *
     * @param tenantId   租户ID
     * @param castLineId 转换行ID
     * @param castCode   转换标识
     */
    private List<ValueMappingLineValConfigVO> fetchDataMappingTargetFromCacheFirst(Long tenantId,
                                                                                  Long castLineId,
                                                                                  String castCode) {
        // Three lambdas go to LambdaUtils.cacheFirstLoad. The first reads the cache by tenant,
        // code and line. The second loads the line's configs through the Feign client, logging
        // error responses and giving an empty list when the response or its page content is
        // missing. The third caches each loaded config under its mapping target ID through the
        // static CastCacheHelper.cacheMappingTarget.
        return LambdaUtils.cacheFirstLoad(
                () -> castCacheHelper.fetchAllDataMappingTarget(tenantId, castCode, castLineId),
                () ->
                        Optional.ofNullable(
                                        ResponseUtils.getResponse(
                                                interfaceFeignClient.loadMatchedDataMappingTargetConfig(
                                                        castLineId, -1, 0),
                                                new TypeReference<Page<ValueMappingLineValConfigVO>>() {},
                                                ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                                                ex ->
                                                        logger.error(
                                                                "error occurs when fetch mapping configs, cause {}",
                                                                ex.getMessage())))
                                .map(Page::getContent)
                                .orElse(Collections.emptyList()),
                dataMappingTargetDtoList ->
                        dataMappingTargetDtoList.forEach(
                                dataMappingTargetDTO ->
                                        CastCacheHelper.cacheMappingTarget(
                                                tenantId,
                                                castCode,
                                                dataMappingTargetDTO.getMappingTargetId(),
                                                dataMappingTargetDTO)));
    }
}
