/*
 * Helpers that separate desensitization rules within a value mapping config. DESENSITIZE lines
 * whose cast JSON has desensitizationType LOG are meant only for masking log output and are
 * dropped before real processing. All DESENSITIZE lines are gathered into a separate config that
 * masks content written to the debug trace. Masking runs through the PacketValueMappingTemplate
 * bean, fetched lazily from the Spring context and kept in a static field.
 */
package org.torraro.boot.interfaces.template.support;

import com.alibaba.fastjson.JSONObject;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.interfaces.domain.vo.ConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingConfigVO;
import org.torraro.boot.interfaces.domain.vo.ValueMappingLineConfigVO;
import org.torraro.boot.interfaces.infra.enums.PacketValueMappingTypeEnum;
import org.torraro.boot.interfaces.monitor.dto.ApiInvokeContext;

public class DesensitizationUtils {

    /**
     * Volatile so the double-checked lookup below publishes the bean to other threads.
     */
    private static volatile PacketValueMappingTemplate packetValueMappingTemplate;

    public static void excludeOnlyLogDesensitization(ValueMappingConfigVO valueMappingConfigVO) {
        if (valueMappingConfigVO == null) {
            return;
        }
        List<ValueMappingLineConfigVO> valueMappingLineConfigVOList = valueMappingConfigVO.getValueMappingLineConfigs();
        if (CollectionUtils.isEmpty(valueMappingLineConfigVOList)) {
            return;
        }
        //移除仅用于日志脱敏的规则
        List<ValueMappingLineConfigVO> onlyLogDesensitizeCastList = getOnlyLogDesensitization(valueMappingLineConfigVOList);
        if (CollectionUtils.isNotEmpty(onlyLogDesensitizeCastList)) {
            // Mutates the list returned by getValueMappingLineConfigs in place; removeAll uses
            // equals, so any line equal to a LOG-only line is dropped as well.
            valueMappingLineConfigVOList.removeAll(onlyLogDesensitizeCastList);
        }
    }

    /**
     * 过滤出仅仅日志里脱敏
     *
     * @param valueMappingLineConfigVOList 值映射配置
     */
    public static List<ValueMappingLineConfigVO> getOnlyLogDesensitization(List<ValueMappingLineConfigVO> valueMappingLineConfigVOList) {
        // castJson is parsed only for DESENSITIZE lines because && short-circuits; a DESENSITIZE
        // line with castJson {"desensitizationType":"LOG"} is kept, while one with another value
        // or without that key is not.
        return valueMappingLineConfigVOList.stream()
                .filter(valueMappingLineConfigVO -> PacketValueMappingTypeEnum.DESENSITIZE.equals(valueMappingLineConfigVO.getCastType()) &&
                        StringUtils.equals((String) JSONObject.parseObject(valueMappingLineConfigVO.getCastJson()).get("desensitizationType"), "LOG"))
                .collect(Collectors.toList());
    }

    /**
     * 过滤脱敏
     *
     * @param valueMappingLineConfigVOList 值映射配置
     */
    public static List<ValueMappingLineConfigVO> getOnlyDesensitization(List<ValueMappingLineConfigVO> valueMappingLineConfigVOList) {
        // Keeps every DESENSITIZE line whatever its desensitizationType, so LOG-only rules are
        // included.
        return valueMappingLineConfigVOList.stream()
                .filter(valueMappingLineConfigVO -> PacketValueMappingTypeEnum.DESENSITIZE.equals(valueMappingLineConfigVO.getCastType()))
                .collect(Collectors.toList());
    }

    /**
     * 处理值映射配置
     *
     * @param config ConfigVO
     */
    public static ConfigVO getDesensitizeValueConfig(ConfigVO config) {
        // Only dataType and the DESENSITIZE lines are copied over; other mapping settings are not.
        ConfigVO desensitizeValueConfig = new ConfigVO();
        desensitizeValueConfig.setDataType(config.getDataType());
        if (Objects.nonNull(config.getValueMappingConfig()) && Objects.nonNull(config.getValueMappingConfig().getValueMappingLineConfigs())) {
            List<ValueMappingLineConfigVO> valueMappingLineConfigVOList = getOnlyDesensitization(config.getValueMappingConfig().getValueMappingLineConfigs());
            desensitizeValueConfig.setValueMappingConfig(new ValueMappingConfigVO(valueMappingLineConfigVOList));
        }
        return desensitizeValueConfig;
    }

    public static String getDesensitizeContent(ApiInvokeContext apiInvokeContext, ConfigVO config, String content) {
        // Without value mapping lines there is nothing to mask, so content is returned as is.
        if (Objects.isNull(config.getValueMappingConfig()) || Objects.isNull(config.getValueMappingConfig().getValueMappingLineConfigs())) {
            return content;
        }
        // Calls process directly, skipping precheck and the LOG-only removal done in mapping, so
        // every DESENSITIZE rule applies to the logged copy.
        return getPacketValueMappingTemplate().process(content, config, apiInvokeContext);
    }

    public static Boolean getDesensitizeContentFlag(ValueMappingLineConfigVO config) {
        // Same LOG test as getOnlyLogDesensitization, for a single line and without the cast type
        // check.
        return StringUtils.equals((String) JSONObject.parseObject(config.getCastJson()).get("desensitizationType"), "LOG");
    }

    private static PacketValueMappingTemplate getPacketValueMappingTemplate() {
        if (packetValueMappingTemplate == null) {
            synchronized (PacketValueMappingTemplate.class) {
                if (packetValueMappingTemplate == null) {
                    packetValueMappingTemplate = ApplicationContextHelper.getSpringFactory().getBean(PacketValueMappingTemplate.class);
                }
            }
        }
        return packetValueMappingTemplate;
    }

}
