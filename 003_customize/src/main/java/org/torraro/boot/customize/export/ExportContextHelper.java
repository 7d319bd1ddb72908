/*
 * Sets up a per-thread export context from a unit code and search bar codes. The public
 * initExportContext loads field metadata and customize config for the unit code. The protected
 * overload turns these into lookup maps and stores a new context in the thread-local. The public
 * method then adds the codes to that context and installs a SQL interceptor context through
 * CustomizeHelper, and static accessors read or clear the context.
 */
package org.torraro.boot.customize.export;

import io.pelnetro.core.convertor.ApplicationContextHelper;
import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.CustomizeConfigField;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.interceptor.CustomizeSQLInterceptorContext;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.torraro.boot.customize.util.CustomizeHelper;

/**
 * <p>
 * 导出上下文管理类，提供初始化方法 initExportContext
 * 客户化后 getExportContext 和 isCustomizeExport 在 customize 包内的类或者自定引入customize包的项目中可使用
 * 下载的整个生命周期 此上下文都可得
 *
 */
public class ExportContextHelper {
    private static CustomizeClient customizeClient;
    private static CustomizeMetaDataService customizeMetaDataService;

    public static void initExportContext(String unitCode, String searchUnitCode, Class<?> exportClass) {
        // Both beans are fetched together whenever either field is null, so the first call needs a
        // started Spring application context; later calls reuse the cached beans.
        if (customizeClient == null || customizeMetaDataService == null) {
            customizeClient = ApplicationContextHelper.getContext().getBean(CustomizeClient.class);
            customizeMetaDataService = ApplicationContextHelper.getContext().getBean(CustomizeMetaDataService.class);
        }
        // With neither code given, the method returns before either thread-local is touched.
        if (StringUtils.isBlank(unitCode) && StringUtils.isBlank(searchUnitCode)) {
            return;
        }
        // The old interceptor context is dropped before the login check, so a missing user leaves
        // the thread with none.
        CustomizeHelper.removeCustomizeSQLInterceptorContext();
        // 不传递unit code 不进行数据查询
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        if (userDetails == null) {
            return;
        }
        List<ConfigField> allFields = new ArrayList<>();
        CustomizeConfig config = null;
        List<UnitField> unitFields = new ArrayList<>();
        // Only unitCode drives metadata loading; with just searchUnitCode the lists stay empty and
        // config stays null, but a context with empty maps is still stored below.
        if (StringUtils.isNotBlank(unitCode)) {
            allFields = customizeMetaDataService.getConfigFields(unitCode, userDetails.getTenantId());
            config = customizeClient.getCustomizeConfig(unitCode);
            unitFields = customizeMetaDataService.getUnitFields(unitCode);
        }
        // 初始化上下文数据
        initExportContext(allFields, config == null ? null : config.getFields(), unitFields, customizeMetaDataService, exportClass);

        // 请求查询客户化上下文
        Set<String> unitCodes = new HashSet<>(2);
        if (StringUtils.isNotBlank(unitCode)) {
            unitCodes.add(unitCode);
            getExportContext().setUnitCode(unitCode);
        }
        if (StringUtils.isNotBlank(searchUnitCode)) {
            // 多个的情况
            Set<String> codes = org.springframework.util.StringUtils.commaDelimitedListToSet(searchUnitCode);
            unitCodes.addAll(codes);
            getExportContext().setSearchBarCodes(codes);
        }
        CustomizeSQLInterceptorContext context = customizeClient.getAttributeContext(unitCodes);
        // A null result leaves the thread without an interceptor context, since the old one was
        // removed above.
        if (context != null) {
            CustomizeHelper.setCustomizeSQLInterceptorContext(context);
        }
    }

    /**
     * Each thread sees only its own context, which stays until it is removed or replaced.
     */
    private static ThreadLocal<ExportContext> exportContext = new ThreadLocal<>();

    /**
     * Always stores a fresh context, dropping any unit or search codes set earlier on this thread;
     * null or empty lists become empty maps, not null.
     */
    protected static void initExportContext(List<ConfigField> allConfigFields,
                                            List<CustomizeConfigField> extendConfigFields,
                                            List<UnitField> unitFields,
                                            CustomizeMetaDataService metaDataService,
                                            Class<?> exportClass) {
        Map<String, ConfigField> allFields = new HashMap<>();
        Map<String, CustomizeConfigField> extendFields = new HashMap<>();
        Map<String, UnitField> unitFieldsMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(extendConfigFields)) {
            // Collectors.toMap throws IllegalStateException on a repeated key, so field names here
            // and field codes below must be unique within each list.
            extendFields = extendConfigFields.stream().collect(Collectors.toMap(CustomizeConfigField::fieldName,
                    val -> val));
        }
        if (CollectionUtils.isNotEmpty(unitFields)) {
            unitFieldsMap = unitFields.stream().collect(Collectors.toMap(UnitField::fieldCode, val -> val));
        }
        if (CollectionUtils.isNotEmpty(allConfigFields)) {
            allFields = allConfigFields.stream().collect(Collectors.toMap(ConfigField::fieldCode, val -> val));
        }
        ExportContext exportContextOrigin = new ExportContext();
        exportContextOrigin.setAllFields(allFields);
        exportContextOrigin.setExtendFields(extendFields);
        exportContextOrigin.setUnitFields(unitFieldsMap);
        exportContextOrigin.setExportDtoClass(exportClass);

        exportContext.set(exportContextOrigin);
    }

    /**
     * False when no context is stored; otherwise the stored context's own flag decides.
     */
    public static boolean isCustomizeExport() {
        return exportContext.get() != null && exportContext.get().isCustomizeExport();
    }

    /**
     * For a context built by initExportContext, this is true only when the unit field list loaded
     * for the unit code had entries.
     */
    public static boolean isContainsUnitFields() {
        return exportContext.get() != null && MapUtils.isNotEmpty(exportContext.get().getUnitFields());
    }

    /**
     * Only the export context is removed; the SQL interceptor context held through CustomizeHelper
     * stays on the thread.
     */
    public static void clearExportContext() {
        if (exportContext.get() != null) {
            exportContext.remove();
        }
    }

    public static ExportContext getExportContext() {
        return exportContext.get();
    }

    public static void setExportContext(ExportContext context) {
        exportContext.set(context);
    }
}
