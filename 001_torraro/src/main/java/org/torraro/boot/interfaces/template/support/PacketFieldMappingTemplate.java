/*
 * Field mapping: validates that a transform script is configured, then rewrites content with
 * TransformUtils, using the config's data type and the normalized script.
 */
package org.torraro.boot.interfaces.template.support;

import java.util.Objects;

import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.FieldMappingConfigVO;
import org.torraro.boot.interfaces.infra.utils.TransformUtils;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

/**
 * 字段值映射
 */
public class PacketFieldMappingTemplate extends AbstractPacketMappingTemplate {

    @Override
    protected void validateConfig(ConfigVO config) {
        // Runs from precheck outside mapping's try block, so a missing config or script surfaces
        // as an unwrapped NullPointerException.
        FieldMappingConfigVO fieldMappingConfig = config.getFieldMappingConfig();
        Objects.requireNonNull(fieldMappingConfig, "field mapping config must not be null");
        Objects.requireNonNull(fieldMappingConfig.getTransformScript(), "field mapping config script must not be null");
    }

    @Override
    protected String process(String content, ConfigVO config, ApiInvokeContext apiInvokeContext) {
        // Only dataType and the script drive the output; no value mapping lines are applied here.
        return TransformUtils.transform(config.getDataType(),
                TransformUtils.normalizeTransformScript(config.getFieldMappingConfig().getTransformScript()),
                content
        );
    }
}
