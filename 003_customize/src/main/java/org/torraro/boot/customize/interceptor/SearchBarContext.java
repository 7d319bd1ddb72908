/*
 * Mutable bag of state for one search-bar query. It holds field-keyed maps and sets (comparison,
 * range, value, merge, ignore and order fields), state keyed by SQL id (used tables, sortable
 * markers, ignored ids), a sub-select flag and copies of the original query and body parameters.
 * Every collection starts empty. Getters return the live collections for callers to change in
 * place, and setters replace them whole. The transfer-param flag comes from ParentContext.
 */
package org.torraro.boot.customize.interceptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.schema.Table;

import org.torraro.boot.customize.constant.CustomizeConstants;
import org.torraro.boot.customize.dto.CustomizeConfigField;

/**
 * 搜索栏的上下文
 */
public class SearchBarContext extends ParentContext {


    private Map<String, String> comparisonMap = new HashMap<>(16);
    private Map<String, String> rangFieldMap = new HashMap<>(16);
    private Map<String, String> fieldValueMap = new HashMap<>(16);
    private Set<String> mergeField = new HashSet<>(16);
    private Set<String> ignoreField= new HashSet<>(64);
    private Map<String,CustomizeConfigField> orderFieldMap=new HashMap<>(8);
    /**
     * A two-level map whose inner level maps string keys to JSqlParser Table objects.
     */
    private Map<String, Map<String,Table>>  usedTable=new HashMap<>(64);
    /**
     * Keyed by SQL id. Only an Integer equal to ENABLED_FLAG_Y counts in sqlIdRelatedMasterTable.
     */
    private Map<String,Integer> sqlCanSorted=new HashMap<>(64);
    private Set<String> ignoreSqlId=new HashSet<>(64);
    /**
     * Starts false and changes only through setSubSelect.
     */
    private boolean isSubSelect=false;
    /**
     * Same shape as ServletRequest.getParameterMap: each name maps to all of its values.
     */
    private Map<String,String[]> originRequestQueriesParam=new HashMap<>();
    private Map<String,String[]> originRequestBodyParam=new HashMap<>();

    public boolean isSubSelect() {
        return isSubSelect;
    }

    public void setSubSelect(boolean subSelect) {
        isSubSelect = subSelect;
    }

    public Set<String> getIgnoreField() {
        return ignoreField;
    }

    public void setIgnoreField(Set<String> ignoreField) {
        this.ignoreField = ignoreField;
    }

    public Set<String> getIgnoreSqlId() {
        return ignoreSqlId;
    }

    public void setIgnoreSqlId(Set<String> ignoreSqlId) {
        this.ignoreSqlId = ignoreSqlId;
    }

    /**
     * A SQL id with no entry gives null, which never equals the flag, so the result is false.
     */
    public boolean sqlIdRelatedMasterTable(String sqlId){
        return CustomizeConstants.Flag.ENABLED_FLAG_Y.equals(sqlCanSorted.get(sqlId));
    }

    public Map<String, Integer> getSqlCanSorted() {
        return sqlCanSorted;
    }

    public void setSqlCanSorted(Map<String, Integer> sqlCanSorted) {
        this.sqlCanSorted = sqlCanSorted;
    }

    public Map<String, Map<String,Table>> getUsedTable() {
        return usedTable;
    }

    public void setUsedTable(Map<String, Map<String,Table>> usedTable) {
        this.usedTable = usedTable;
    }

    public Map<String, CustomizeConfigField> getOrderFieldMap() {
        return orderFieldMap;
    }

    public void setOrderFieldMap(Map<String, CustomizeConfigField> orderFieldMap) {
        this.orderFieldMap = orderFieldMap;
    }

    public Map<String, String[]> getOriginRequestQueriesParam() {
        return originRequestQueriesParam;
    }

    public void setOriginRequestQueriesParam(Map<String, String[]> originRequestQueriesParam) {
        this.originRequestQueriesParam = originRequestQueriesParam;
    }

    public Map<String, String> getComparisonMap() {
        return comparisonMap;
    }

    public void setComparisonMap(Map<String, String> comparisonMap) {
        this.comparisonMap = comparisonMap;
    }

    public Map<String, String> getRangFieldMap() {
        return rangFieldMap;
    }

    public void setRangFieldMap(Map<String, String> rangFieldMap) {
        this.rangFieldMap = rangFieldMap;
    }

    public Map<String, String> getFieldValueMap() {
        return fieldValueMap;
    }

    public void setFieldValueMap(Map<String, String> fieldValueMap) {
        this.fieldValueMap = fieldValueMap;
    }

    public Set<String> getMergeField() {
        return mergeField;
    }

    public void setMergeField(Set<String> mergeField) {
        this.mergeField = mergeField;
    }

    public Map<String, String[]> getOriginRequestBodyParam() {
        return originRequestBodyParam;
    }

    public void setOriginRequestBodyParam(Map<String, String[]> originRequestBodyParam) {
        this.originRequestBodyParam = originRequestBodyParam;
    }
}
