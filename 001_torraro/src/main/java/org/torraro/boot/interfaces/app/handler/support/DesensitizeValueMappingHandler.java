/*
 * Masks one configured field of a message with a desensitize rule taken from the cache helper.
 * mappingDataMap resolves the rule once, then walks each element of a root-array message, or the
 * single message, down to the cast root. innerWrapperMapping flattens nested lists, and
 * paramValueMapping rewrites the field in place in each map node it reaches.
 */
package org.torraro.boot.interfaces.app.handler.support;

import com.github.underscore.lodash.U;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.domain.vo.DesensitizeRuleVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.infra.utils.SensitiveUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.cache.helper.DesensitizeCacheHelper;
import org.torraro.boot.interfaces.template.support.DesensitizationUtils;
import org.springframework.stereotype.Component;

/**
 * 脱敏处理器
 */
@Component
public class DesensitizeValueMappingHandler extends AbstractValueMappingHandler {
    @Resource
    private DesensitizeCacheHelper desensitizeCacheHelper;

    @Override
    protected void mappingDataMap(Map<String, Object> dataMap, ValueMappingLineConfigVO config,
                                  ApiInvokeContext apiInvokeContext) {
        String field = config.getCastField();
        // The config's own desensitize tenant wins; when it is null, the rule is looked up under
        // the config's tenant.
        Long desensitizeTenantId = Objects.nonNull(config.getDesensitizeTenantId()) ? config.getDesensitizeTenantId() : config.getTenantId();
        DesensitizeRuleVO desensitizeRuleVO = desensitizeCacheHelper.fetchDesensitizeRule(desensitizeTenantId,
                config.getDesensitizeRuleCode());
        // A missing or disabled rule is not an error: the message passes through unchanged, with
        // only a debug note.
        if (Objects.isNull(desensitizeRuleVO)) {
            if (logger.isDebugEnabled()) {
                logger.debug("  - desensitizeRule not exists, please check");
            }
            return;
        }
        if (!desensitizeRuleVO.getEnabledFlag()) {
            if (logger.isDebugEnabled()) {
                logger.debug("  - desensitizeRule is disabled, please check");
            }
            return;
        }
        try {
            if (isRootArray(dataMap)) {
                List<?> dataMapListWrapper = (List<?>) dataMap.get(ROOT_ARRAY_KEY);
                for (Object dataMapListObjectWrapper : dataMapListWrapper) {
                    // Each list element must be a Map; any other element makes this cast fail, and
                    // the failure surfaces as the wrapped RuntimeException below.
                    Map idataMap = (Map) dataMapListObjectWrapper;
                    Object rootObj = getRootObj(config.getCastRoot(), idataMap);
                    if (rootObj == null) {
                        continue;
                    }
                    innerWrapperMapping(rootObj, idataMap, field, desensitizeRuleVO, config);
                }
                return;
            } else {
                // If the cast root cannot be resolved, nothing is changed and the method ends.
                Object rootObj = getRootObj(config.getCastRoot(), dataMap);
                if (rootObj != null) {
                    innerWrapperMapping(rootObj, dataMap, field, desensitizeRuleVO, config);
                    return;
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("desensitize cast error, maybe cause: " + ex.getMessage(), ex);
        }
    }

    private void innerWrapperMapping(Object rootObj, Map<String, Object> dataMap, String field,
                           DesensitizeRuleVO desensitizeRuleVO, ValueMappingLineConfigVO config) {
        // Lists are walked recursively, so [[{...}],{...}] reaches both maps; elements that are
        // neither Map nor List, such as plain strings, are skipped.
        if (rootObj instanceof List) {
            List<?> nestedMapList = (List<?>) rootObj;
            for (Object nestedObject : nestedMapList) {
                if (nestedObject instanceof Map) {
                    Map<String, Object> objNodeMap = (Map<String, Object>) nestedObject;
                    paramValueMapping(objNodeMap, dataMap, field, desensitizeRuleVO, config);
                } else if (nestedObject instanceof List) {
                    innerWrapperMapping(nestedObject, dataMap, field, desensitizeRuleVO, config);
                }
            }
        } else {
            // A non-list root is handed on as it is and must be a Map for the cast in
            // paramValueMapping to succeed.
            paramValueMapping(rootObj, dataMap, field, desensitizeRuleVO, config);
        }
    }

    private void paramValueMapping(Object rootObj, Map<String, Object> dataMap, String field,
                                   DesensitizeRuleVO desensitizeRuleVO, ValueMappingLineConfigVO config) {
        // The field may be a dotted path inside the node. A node without it is left as it is.
        Object paramValue = U.get((Map<String, Object>) rootObj, field);
        if (paramValue == null) {
            return;
        }
        // The value is masked as text, so numbers and other objects go through Objects.toString
        // first.
        String rs = SensitiveUtils.desensitize(Objects.toString(paramValue), desensitizeRuleVO);
        // With the content flag on, a blank masking result falls back to the original text; a rule
        // that yields "" for "abc" leaves "abc".
        if (DesensitizationUtils.getDesensitizeContentFlag(config)) {
            rs = StringUtils.defaultIfBlank(rs, Objects.toString(paramValue));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("  - desensitize result: [{}], from: [{}], using ruleCode: [{}]", rs, paramValue,
                    desensitizeRuleVO.getRuleCode());
        }
        // The masked text is written back at the same path of the node, replacing the value in the
        // live map that restructure later reads.
        U.set((Map<String, Object>) rootObj, field, rs);
    }

    @Override
    public PacketValueMappingTypeEnum mappingType() {
        return PacketValueMappingTypeEnum.DESENSITIZE;
    }
}
