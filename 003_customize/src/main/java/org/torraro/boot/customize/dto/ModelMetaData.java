/*
 * Plain holder describing a business-object model. It gives the model's code and name, the table
 * and primary key it maps to, and the service that serves it. It also holds a combine code and
 * name, whether the model supports multiple languages, and its fields keyed by field code.
 */
package org.torraro.boot.customize.dto;

import java.util.Map;

/**
 * A business-object model: its table, key, service and fields by field code.
 */
public class ModelMetaData {
    private String modelCode;
    private String modelName;
    private String modelTable;
    private String primaryKey;
    private String serviceName;
    private String combineCode;
    private String combineName;
    /**
     * A Boolean flag at model level, while each field marks itself with an Integer in
     * ModelFieldMetaData.
     */
    private Boolean supportMultiLang;
    /**
     * Keys are field codes; the map is stored and returned as given, with no copy, and may be
     * null.
     */
    private Map<String, ModelFieldMetaData> fieldMap;

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelTable() {
        return modelTable;
    }

    public void setModelTable(String modelTable) {
        this.modelTable = modelTable;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCombineCode() {
        return combineCode;
    }

    public void setCombineCode(String combineCode) {
        this.combineCode = combineCode;
    }

    public String getCombineName() {
        return combineName;
    }

    public void setCombineName(String combineName) {
        this.combineName = combineName;
    }

    public Boolean getSupportMultiLang() {
        return supportMultiLang;
    }

    public void setSupportMultiLang(Boolean supportMultiLang) {
        this.supportMultiLang = supportMultiLang;
    }

    public Map<String, ModelFieldMetaData> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(Map<String, ModelFieldMetaData> fieldMap) {
        this.fieldMap = fieldMap;
    }
}
