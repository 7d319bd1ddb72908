/*
 * Translates a comma-separated list of quoted field aliases for a unit into display names. Each
 * alias is looked up first among the tenant's configured fields and then among the unit's platform
 * fields, both read through a CustomizeClient. Both maps are handed to a UnitFieldNameSetter
 * before the lookup, so the names read afterwards are whatever the fields hold once it returns.
 * The client and the setter are fetched lazily from the Spring context and kept in static fields.
 */
package org.torraro.boot.customize.util;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.boot.customize.dto.BaseField;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.service.UnitFieldNameSetter;
import org.springframework.util.StringUtils;

/**
 *
 * <p>
 * 自定义表字段名称工具类
 * </p>
 *
 */
public class CustomizeFieldNameHelper {
    private static volatile CustomizeClient customizeClient = null;

    private static volatile UnitFieldNameSetter unitFieldNameSetter = null;

    /**
     * 根据unit_code翻译自定义字段名称
     *
     * @param tenantId 租户id
     * @param unitCode 组件标识
     * @param fieldAliasCommaDelimited 字段别名,逗号分割
     *
     * @return 别名与翻译的对应值, key:别名(示例: 'configCode') value:翻译值(示例 '配置编码')
     *         如果翻译值不存在直接使用原值(示例: 'id')
     */
    public static Map<String, String> translateConfigFieldNameByUnitCode(Long tenantId, String unitCode,
                                                                         String fieldAliasCommaDelimited) {
        // A blank alias list or unit code yields the shared immutable empty map, so callers must
        // not add to the result.
        if (StringUtils.isEmpty(fieldAliasCommaDelimited) || StringUtils.isEmpty(unitCode)) {
            return Collections.EMPTY_MAP;
        }
        // 'configCode','configName'
        Set<String> fieldCodeSet = StringUtils.commaDelimitedListToSet(fieldAliasCommaDelimited);
        // With no tenant config fields for the unit, nothing is translated, even if platform
        // fields exist.
        List<ConfigField> configFields = getCustomizeClient().getConfigFields(unitCode,tenantId);
        if (CollectionUtils.isEmpty(configFields)) {
            return Collections.EMPTY_MAP;
        }
        // Collectors.toMap throws IllegalStateException if two fields share a fieldCode; the same
        // holds for the platform map below.
        Map<String, BaseField> tenantFields = configFields.stream()
                .collect(Collectors.toMap(ConfigField::fieldCode, val -> val));
        List<UnitField> unitFields = getCustomizeClient().getUnitFields(unitCode);
        Map<String, BaseField> platformFields = new HashMap<>();
        if (CollectionUtils.isNotEmpty(unitFields)) {
            platformFields = unitFields.stream().collect(Collectors.toMap(UnitField::fieldCode, val -> val));
        }
        // Keys keep each alias exactly as given, quotes included, and values are quoted again. For
        // example, with only configCode configured, 'configCode','id' maps 'configCode' to its
        // quoted field name and 'id' to 'id'.
        Map<String, String> result = new HashMap<>(fieldCodeSet.size() * 2);

        getUnitFieldNameSetter().setFieldNameForConfig(platformFields,tenantFields,tenantId);

        for (String fieldCode : fieldCodeSet) {
            String trim = trimFirstAndLastChar(fieldCode, '\'');
            // The tenant field wins; the platform field is used only when the tenant map has no
            // entry for the bare alias.
            BaseField baseField = tenantFields.getOrDefault(trim, platformFields.get(trim));
            if (baseField == null) {
                result.put(fieldCode, "'" + trim + "'");
                continue;
            }
            result.put(fieldCode, "'" + baseField.getFieldName() + "'");
        }
        return result;
    }


    /**
     * 去除char前后的字符
     **/
    private static String trimFirstAndLastChar(String source,char element){
        // Strips leading and trailing quote chars, repeating until neither end holds one or the
        // string is empty. For example, "'configCode'" becomes "configCode" in one pass. For a
        // lone "'", begin is 1 and end is 0, and Math.max keeps substring(1,1) valid, so the
        // result is "".
        boolean beginIndexFlag = true;
        boolean endIndexFlag = true;
        do{
            int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
            int endIndex = source.lastIndexOf(element) + 1 == source.length() ? source.lastIndexOf(element) : source.length();
            source = source.substring(beginIndex,Math.max(beginIndex,endIndex));
            beginIndexFlag = (source.indexOf(element) == 0);
            endIndexFlag = (source.lastIndexOf(element) + 1 == source.length());
        }while(!source.isEmpty() && (beginIndexFlag || endIndexFlag));
        return source;
    }

    public static UnitFieldNameSetter getUnitFieldNameSetter() {
        initUnitFieldNameSetter();
        return unitFieldNameSetter;
    }

    /**
     * Double-checked locking on the volatile field: the unlocked check skips the lock once the
     * field is set, and the second check stops two threads from both fetching the bean. The Spring
     * context must be available at the first call.
     */
    private static void initUnitFieldNameSetter() {
        if (unitFieldNameSetter != null) {
            return;
        }
        synchronized (CustomizeFieldNameHelper.class) {
            if (unitFieldNameSetter != null) {
                return;
            }
            unitFieldNameSetter = ApplicationContextHelper.getContext().getBean(UnitFieldNameSetter.class);
        }
    }

    public static CustomizeClient getCustomizeClient() {
        initCustomizeClient();
        return customizeClient;
    }

    /**
     * Same lazy double-checked lookup as above, for the CustomizeClient bean.
     */
    private static void initCustomizeClient() {
        if (customizeClient != null) {
            return;
        }
        synchronized (CustomizeFieldNameHelper.class) {
            if (customizeClient != null) {
                return;
            }
            customizeClient = ApplicationContextHelper.getContext().getBean(CustomizeClient.class);
        }
    }
}
