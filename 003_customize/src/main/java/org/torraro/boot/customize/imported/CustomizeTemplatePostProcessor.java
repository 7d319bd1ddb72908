/*
 * Adjusts the columns of an import template to the tenant's customization of each page's unit. For
 * each page with a unit code, it loads the tenant's config fields, the unit's customize config and
 * the unit's own fields. It then hides columns the unit marks invisible, applies configured names,
 * visibility and required flags, appends new enabled columns for customized fields and drops
 * disabled columns. Finally it renumbers column indexes by the field order that getOrder derives
 * from grid sequence or form position. Pages are changed in place and the same template is
 * returned.
 */
package org.torraro.boot.customize.imported;

import io.pelnetro.core.oauth.CustomUserDetails;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.torraro.boot.customize.dto.ConfigField;
import org.torraro.boot.customize.dto.CustomizeConfig;
import org.torraro.boot.customize.dto.CustomizeConfigField;
import org.torraro.boot.customize.dto.FieldConditionHeader;
import org.torraro.boot.customize.dto.UnitField;
import org.torraro.boot.customize.service.CustomizeClient;
import org.torraro.boot.customize.service.CustomizeMetaDataService;
import org.torraro.boot.customize.util.CustomizeUtils;
import org.torraro.boot.imported.app.service.TemplatePostProcessor;
import org.torraro.boot.imported.domain.entity.ImportContext;
import org.torraro.boot.imported.domain.entity.Template;
import org.torraro.boot.imported.domain.entity.TemplateColumn;
import org.torraro.boot.imported.domain.entity.TemplatePage;
import org.torraro.core.base.BaseConstants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

public class CustomizeTemplatePostProcessor implements TemplatePostProcessor {

    @Autowired
    private CustomizeClient customizeClient;
    @Autowired
    private CustomizeMetaDataService configMetaDataService;
    /**
     * Validation set given to checkbox and switch columns.
     */
    public static final String SWITCH_LOV_CODE = "HPFM.FLAG";


    @Override
    public Template postProcess(Template template, ImportContext importContext) {
        CustomUserDetails userDetails = importContext.getUserDetails();
        // Without user details there is no tenant or language to work with, so the template is
        // returned unchanged.
        if(userDetails == null){
            return template;
        }
        List<TemplatePage> templatePageList = template.getTemplatePageList();
        templatePageList.forEach(templatePage -> {
            // This return inside forEach skips only this page.
            if(StringUtils.isBlank(templatePage.getUnitCode())){
                return;
            }
            //查询配置
            List<ConfigField> configFields = configMetaDataService.getConfigFields(templatePage.getUnitCode(), userDetails.getTenantId());
            CustomizeConfig config = customizeClient.getCustomizeConfig(templatePage.getUnitCode());
            List<UnitField> unitFields = configMetaDataService.getUnitFields(templatePage.getUnitCode());
            Map<String, UnitField> unitFieldsMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(unitFields)) {
                // Field codes must be unique here, because Collectors.toMap throws
                // IllegalStateException on a repeated key; the same holds for field names and
                // column codes below.
                unitFieldsMap = unitFields.stream().collect(Collectors.toMap(UnitField::fieldCode, val -> val));
            }
            Map<String, CustomizeConfigField> extendConfigs = new HashMap<>();
            if(config!=null && CollectionUtils.isNotEmpty(config.getFields())){
                extendConfigs = config.getFields().stream().collect(Collectors.toMap(CustomizeConfigField::fieldName, val -> val));
            }
            // Gives a page that came with no column list an empty one, so the loops and addAll
            // below work on it.
            if (CollectionUtils.isEmpty(templatePage.getTemplateColumnList())) {
                templatePage.setTemplateColumnList(new ArrayList<>(16));
            }
            Map<String, Integer> configFieldColumnMap = new HashMap<>(32);
            boolean matchAllFields = true;
            // Checks that every existing column is a unit field and records each one's order; an
            // empty column list counts as a full match.
            for (TemplateColumn column : templatePage.getTemplateColumnList()) {
                if (!unitFieldsMap.containsKey(column.getColumnCode())) {
                    matchAllFields = false;
                    break;
                }
                UnitField unitField = unitFieldsMap.get(column.getColumnCode());
                configFieldColumnMap.put(unitField.fieldCode(), getOrder(unitField));
            }
            // 匹配的字段和开发内容一致
            if (matchAllFields) {
                for (TemplateColumn column : templatePage.getTemplateColumnList()) {
                    UnitField unitField = unitFieldsMap.get(column.getColumnCode());
                    // A unit field with visibility 0 disables its column; a configured visibility
                    // further down can enable it again.
                    if (ObjectUtils.nullSafeEquals(0, unitField.getFieldVisible())) {
                        column.setEnabledFlag(0);
                    }
                }
                // With no tenant config, this branch finishes the page: it keeps only columns
                // whose enabled flag equals BaseConstants.Flag.YES, sorts them by unit field order
                // and numbers them from 0.
                if (CollectionUtils.isEmpty(configFields)) {
                    templatePage.setTemplateColumnList(templatePage.getTemplateColumnList().stream().filter(item -> Objects.equals(item.getEnabledFlag(), BaseConstants.Flag.YES)).collect(Collectors.toList()));
                    templatePage.getTemplateColumnList().sort(Comparator.comparingInt(c -> configFieldColumnMap.get(c.getColumnCode())));
                    for (int i = 0; i < templatePage.getTemplateColumnList().size(); i++) {
                        templatePage.getTemplateColumnList().get(i).setColumnIndex(i);
                    }
                }
            }
            //存在配置
            if (CollectionUtils.isNotEmpty(configFields)) {
                int currentIndex = 0;
                if (CollectionUtils.isEmpty(templatePage.getTemplateColumnList())) {
                    templatePage.setTemplateColumnList(new ArrayList<>(configFields.size()));
                } else {
                    // Appended columns continue after the index of the last existing column, so
                    // with a last index of 5, two new columns get 6 and 7.
                    currentIndex = templatePage.getTemplateColumnList().get(templatePage.getTemplateColumnList().size() - 1).getColumnIndex();
                }
                // Existing columns are updated in place through this map; only fields with no
                // column get a new one.
                Map<String, TemplateColumn> existsColumnMap = templatePage.getTemplateColumnList().stream().collect(Collectors.toMap(TemplateColumn::getColumnCode, val -> val));
                List<TemplateColumn> extendColumn = new ArrayList<>();
                for (ConfigField configField : configFields) {
                    String fieldCode = configField.fieldCode();
                    // Config field order overrides the unit field order recorded for the same
                    // code.
                    configFieldColumnMap.put(fieldCode, getOrder(configField));
                    String fieldName = "";
                    TemplateColumn currentColumn = existsColumnMap.get(fieldCode);
                    boolean existsFlag = true;
                    if(currentColumn == null){
                        existsFlag = false;
                        // A new column starts disabled, with no data change, validated, nullable
                        // and typed by its widget; only the configured visibility can enable it.
                        currentColumn = new TemplateColumn();
                        currentColumn.setTargetId(templatePage.getId());
                        currentColumn.setEnabledFlag(0);
                        currentColumn.setChangeDataFlag(0);
                        setAttrColumnType(configField, currentColumn);
                        currentColumn.setValidateFlag(1);
                        currentColumn.setNullableFlag(1);
                        currentColumn.setTenantId(templatePage.getTenantId());
                        currentColumn.setColumnCode(fieldCode);
                    }
                    if (MapUtils.isNotEmpty(configField.get_tls()) && configField.get_tls().containsKey("fieldName")) {
                        // Takes the field name for the user's language; a blank or missing name
                        // keeps the current column name.
                        fieldName = configField.get_tls().get("fieldName").get(userDetails.getLanguage());
                    }
                    if (StringUtils.isNotBlank(fieldName)) {
                        currentColumn.setColumnName(fieldName);
                    }
                    FieldConditionHeader visibleHeader = CustomizeUtils.matchVisibleHeader(configField.getConditionHeaders());
                    // A visible condition header, or a visibility of -1, leaves the enabled flag
                    // as it is; otherwise the flag is set to the configured value.
                    if (visibleHeader == null && !configField.getVisible().equals(-1)) {
                        currentColumn.setEnabledFlag(configField.getVisible());
                    }
                    FieldConditionHeader requiredHeader = CustomizeUtils.matchRequiredHeader(configField.getConditionHeaders());
                    if (requiredHeader == null && !configField.getFieldRequired().equals(-1)) {
                        // Required 1 gives nullable 0 and required 0 gives nullable 1; a value of
                        // -1 or a required condition header keeps the current flag.
                        currentColumn.setNullableFlag(1 - configField.getFieldRequired());
                    }
                    // Only new columns that ended up enabled, and whose field appears in the
                    // unit's customize config, are marked as customized and appended.
                    if(!existsFlag && currentColumn.getEnabledFlag().equals(1) && extendConfigs.containsKey(fieldCode)) {
                        currentColumn.setCuszColumn(true);
                        extendColumn.add(currentColumn);
                    }
                }
                templatePage.getTemplateColumnList().addAll(extendColumn);
                // Drops every column whose enabled flag is not BaseConstants.Flag.YES, including
                // ones disabled by the unit or by the config.
                templatePage.setTemplateColumnList(templatePage.getTemplateColumnList().stream().filter(item -> Objects.equals(item.getEnabledFlag(), BaseConstants.Flag.YES)).collect(Collectors.toList()));
                // When the page had columns outside the unit, existing indexes are kept, and only
                // the appended columns are sorted by field order and numbered after currentIndex.
                if (!matchAllFields) {
                    extendColumn.sort(Comparator.comparingInt(c -> configFieldColumnMap.get(c.getColumnCode())));
                    for (TemplateColumn templateColumn : extendColumn) {
                        currentIndex++;
                        templateColumn.setColumnIndex(currentIndex);
                    }
                } else {
                    // When all columns were unit fields, the whole page is re-sorted by field
                    // order and numbered from 0.
                    templatePage.getTemplateColumnList().sort(Comparator.comparingInt(c -> configFieldColumnMap.get(c.getColumnCode())));
                    for (int i = 0; i < templatePage.getTemplateColumnList().size(); i++) {
                        templatePage.getTemplateColumnList().get(i).setColumnIndex(i);
                    }
                }
            }
        });
        return template;
    }

    /**
     * The order is the grid sequence if set, else Integer.MAX_VALUE, but a form position wins: row
     * 2 and column 3 concatenate to "23", giving 23.
     */
    private int getOrder(ConfigField configField) {
        Integer order = Integer.MAX_VALUE;
        if (configField.getGridSeq() != null) {
            order = configField.getGridSeq();
        }
        if (configField.getFormRow() != null && configField.getFormCol() != null) {
            order = Integer.parseInt(configField.getFormRow().toString() + configField.getFormCol().toString());
        }
        return order;
    }

    /**
     * Applies the same ordering rule to the unit's own field definitions.
     */
    private int getOrder(UnitField unitField) {
        Integer order = Integer.MAX_VALUE;
        if (unitField.getGridSeq() != null) {
            order = unitField.getGridSeq();
        }
        if (unitField.getFormRow() != null && unitField.getFormCol() != null) {
            order = Integer.parseInt(unitField.getFormRow().toString() + unitField.getFormCol().toString());
        }
        return order;
    }

    /**
     * Sets type and validation from the widget: no widget gives String, and a date picker gives
     * Date with the widget's date format and returns early.
     */
    protected void setAttrColumnType(ConfigField configField, TemplateColumn column) {
        if(configField.getWidget() == null){
            column.setColumnType("String");
            return;
        }
        if ("DATE_PICKER".equals(configField.getWidget().getFieldWidget())) {
            column.setColumnType("Date");
            column.setFormatMask(configField.getWidget().getDateFormat());
            return;
        }
        // Select columns validate against the widget's source code and have data change switched
        // on.
        if ("SELECT".equals(configField.getWidget().getFieldWidget())) {
            column.setValidateSet(configField.getWidget().getSourceCode());
            column.setChangeDataFlag(1);
        }
        // Checkbox and switch columns validate against SWITCH_LOV_CODE; these and select columns
        // all end with type String.
        if ("CHECKBOX".equals(configField.getWidget().getFieldWidget()) || "SWITCH".equals(configField.getWidget().getFieldWidget())) {
            column.setValidateSet(SWITCH_LOV_CODE);
            column.setChangeDataFlag(1);
        }
        column.setColumnType("String");
    }

}
