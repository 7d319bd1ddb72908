/*
 * Computes one configured field of a message from an ordered list of expression rules.
 * mappingDataMap takes the rules from the config, or, when it has none, from the cache with a
 * remote fallback, sorted by orderSeq. It then walks a root-array message element by element, or
 * the single message, to the cast root. innerWrapperMapping flattens nested lists, and
 * paramValueMapping evaluates every rule against each map node and writes the combined result into
 * that node.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.underscore.lodash.U;

import io.pelnetro.core.domain.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineExprConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.enums.ValueMappingExprTypeEnum;
import org.torraro.boot.interfaces.infra.feign.InterfaceFeignClient;
import org.torraro.boot.interfaces.infra.utils.SpringExpressionUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.CastCacheHelper;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;
import org.torraro.core.util.ResponseUtils;
import org.springframework.stereotype.Component;

/**
 * 表达式脚本处理器
 */
@Component
public class ExprValueMappingHandler extends AbstractValueMappingHandler {

    @Resource
    private InterfaceFeignClient interfaceFeignClient;
    @Resource
    private CastCacheHelper castCacheHelper;

    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, ValueMappingLineConfigVO config, ApiInvokeContext apiInvokeContext) {
        // Rules given in the config are used in their given order; only the loaded ones are
        // sorted, lowest orderSeq first.
        List<ValueMappingLineExprConfigVO> exprRuleDTOList = CollectionUtils.isEmpty(config.getExprConfigs())
                ? Optional.of(fetchExprRuleFromCacheFirst(config.getTenantId(), config.getCastLineId(), config.getCastCode()))
                .map(list -> list.stream()
                        .sorted(Comparator.comparingLong(ValueMappingLineExprConfigVO::getOrderSeq))
                        .collect(Collectors.toList())).orElse(Collections.emptyList())
                : config.getExprConfigs();
        String field = config.getCastField();
        try {
            // The rule list is resolved once per message and reused for every node the traversal
            // reaches.
            if (isRootArray(dataMap)) {
                List<?> dataMapListWrapper = (List<?>) dataMap.get(ROOT_ARRAY_KEY);
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    // Each element must be a Map; a non-map element fails the cast and is rethrown
                    // as the wrapped RuntimeException.
                    Map idataMap = (Map) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapping(rootObj, idataMap, field, exprRuleDTOList);
                }
                return;
            } else {
                // An unresolvable cast root leaves the message untouched.
                Object rootObj = getRootObj(config.getCastRoot(), dataMap);
                if (rootObj != null) {
                    innerWrapperMapping(rootObj, dataMap, field, exprRuleDTOList);
                    return;
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("expr rule cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    private void innerWrapperMapping(Object rootObj, Map<String, Object> dataMap, String field,
                           List<ValueMappingLineExprConfigVO> exprRuleDTOList) {
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    // Nested lists are followed recursively; scalars inside a list are skipped.
                    paramValueMapping(nestedObject, dataMap, field, exprRuleDTOList);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapping(nestedObject, dataMap, field, exprRuleDTOList);
                }
            }
        } else {
            paramValueMapping(rootObj, dataMap, field, exprRuleDTOList);
        }
    }

    private void paramValueMapping(Object rootObj, Map<String, Object> dataMap, String field,
                                   List<ValueMappingLineExprConfigVO> exprRuleDTOList) {
        // Expressions read a shallow copy of the node, plus the whole message under "result"
        // unless the node already has that key, so rules see both the node's fields and the entire
        // message.
        Map<String, Object> params = new HashMap<>((Map<String, Object>) rootObj);
        params.putIfAbsent(ROOT_VARIABLE_KEY, dataMap);
        List<Object> exprFieldValues = new ArrayList<>();
        // Rules run in list order but independently: a rule's result is never added to the params
        // that later rules read.
        for (ValueMappingLineExprConfigVO exprRuleDTO : exprRuleDTOList) {
            ValueMappingExprTypeEnum type = exprRuleDTO.getExprFieldSourceType();
            Object rs = exprExtractor(type.name(), exprRuleDTO.getExprFieldSourceValue(), params);
            logger.info("  - expr value mapping result: [{}], type: [{}]", rs, type.name());
            exprFieldValues.add(rs);
        }
        // A single rule keeps its value and type, while several are joined as strings in order, so
        // "ID-" then 42 gives "ID-42" and a null result joins as "null". With no rules, the field
        // is set to the empty string.
        Object finalResult = exprFieldValues.size() == 1 ? exprFieldValues.get(0) :
                exprFieldValues.stream().map(String::valueOf).collect(Collectors.joining());
        logger.info("  - final joined result: {}", finalResult);
        // The result goes into the original node, not the copy, at the possibly dotted field path.
        U.set((Map<String, Object>) rootObj, field, finalResult);
    }

    private Object exprExtractor(String exprFieldType, String fieldSourceValue, Map<String, Object> params) {
        // CONSTANT returns the configured text unchanged; PACKET_FIELD and EXPR are both evaluated
        // by SpringExpressionUtils.parseExpression against the params; any other type falls back
        // to the raw text.
        if (ValueMappingExprTypeEnum.CONSTANT.name().equals(exprFieldType)) {
            return fieldSourceValue;
        } else if (ValueMappingExprTypeEnum.PACKET_FIELD.name().equals(exprFieldType)) {
            return SpringExpressionUtils.parseExpression(fieldSourceValue, params, Object.class);
        } else if (ValueMappingExprTypeEnum.EXPR.name().equals(exprFieldType)) {
            return SpringExpressionUtils.parseExpression(fieldSourceValue, params, Object.class);
        }
        return fieldSourceValue;
    }

    /**
     * ValueMappingHandlerManager registers this handler under the name EXPR, because it keys
     * handlers by this enum's name.
     */
    @Override
    public PacketValueMappingTypeEnum mappingType() {
        return PacketValueMappingTypeEnum.EXPR;
    }

    /**
     * 优先从缓存中获取表达式
     *
     * @param tenantId   租户id
     * @param castLineId cast rule line id
     * @param castCode   转换编码
     * @return List
     */
    private List<ValueMappingLineExprConfigVO> fetchExprRuleFromCacheFirst(Long tenantId, Long castLineId, String castCode) {
        // 缓存未命中时远程加载, 然后存入缓存
        return LambdaUtils.cacheFirstLoad(
                () -> castCacheHelper.fetchAllExprRule(tenantId, castCode, castLineId),
                () -> Optional.ofNullable(ResponseUtils.getResponse(
                                interfaceFeignClient.loadMatchedExprRuleConfig(castLineId, -1, 0),
                                new TypeReference<Page<ValueMappingLineExprConfigVO>>() {
                                }, ResponseUtils.DEFAULT_NOT_2XX_SUCCESSFUL,
                                ex -> logger.error("error occurs when fetch mapping configigs, cause {}", ex.getMessage())))
                        .map(Page::getContent).orElse(Collections.emptyList()),
                exprRuleDtoList -> exprRuleDtoList.forEach(exprRuleDTO ->
                        CastCacheHelper.cacheExprRule(tenantId, castCode, exprRuleDTO.getExprRuleId(), exprRuleDTO)));
    }
}
