/*
 * Value mapping: applies each configured value mapping line to the content in list order, each
 * step taking the previous step's output. A handler is chosen per line by its cast type name from
 * ValueMappingHandlerManager. An unknown cast type aborts the whole mapping with a
 * CommonException.
 */
package org.torraro.boot.interfaces.template.support;

import io.pelnetro.core.exception.CommonException;

import java.util.List;
import java.util.Objects;

import org.torraro.boot.interfaces.app.handler.ValueMappingHandler;
import org.torraro.boot.interfaces.app.handler.ValueMappingHandlerManager;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;
import org.torraro.boot.interfaces.sdk.util.LambdaUtils;

/**
 * 值映射
 */
public class PacketValueMappingTemplate extends AbstractPacketMappingTemplate {

    @Override
    protected void validateConfig(ConfigVO config) {
        ValueMappingConfigVO valueMappingConfig = config.getValueMappingConfig();
        Objects.requireNonNull(valueMappingConfig, "value mapping config must not be null");
        // Only null is rejected; the list may be empty.
        List<ValueMappingLineConfigVO> valueMappingLineConfigs = valueMappingConfig.getValueMappingLineConfigs();
        Objects.requireNonNull(valueMappingLineConfigs, "value mapping line configs must not be null");
    }

    @Override
    protected String process(String content, ConfigVO config, ApiInvokeContext apiInvokeContext) {
        ValueMappingConfigVO valueMappingConfig = config.getValueMappingConfig();
        List<ValueMappingLineConfigVO> valueMappingLineConfigs = valueMappingConfig.getValueMappingLineConfigs();
        // 转化
        return LambdaUtils.foldLeftWithIndex(valueMappingLineConfigs, content, currentContent -> (i, valueMappingLineConfig) -> {
            logger.info("------------------------------------------------------------------------------");
            // Step lines are logged at info level, unlike the debug-only trace in mapping.
            logger.info("{}) {}", i + 1, valueMappingLineConfig.getCastType().name());
            ValueMappingHandler handler = (ValueMappingHandler) ValueMappingHandlerManager.get(valueMappingLineConfig.getCastType().name());
            if (handler == null) {
                logger.error("CastType {} handler is null", valueMappingLineConfig.getCastType().name());
                // The error code and cast type name go into the CommonException, which mapping
                // rethrows unchanged.
                throw new CommonException("error.hitf.value_mapping.cast_type_bean_null", valueMappingLineConfig.getCastType().name());
            }
            return handler.doCast(currentContent, config.getDataType(), valueMappingLineConfig, apiInvokeContext);
        });
    }
}
