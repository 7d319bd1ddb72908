/*
 * Carries the settings for one data transformation as a plain serializable bean with getters and
 * setters. The field lists and relations are stored by reference exactly as the caller passes
 * them. A shared template instance is built once when the class loads and gives a preset name and
 * type, so callers can use it without building their own.
 */
package org.torraro.boot.interfaces.infra.feign.dto.transform;

import java.io.Serializable;
import java.util.List;

import org.torraro.boot.interfaces.infra.constant.TransformType;

/**
 * 转换参数
 */
public class TransformParameters implements Serializable {
    private String name;
    private TransformType type;
    private String script;
    private String rootNodeName;
    private String sourceStructure;
    private String targetStructure;
    /**
     * These are the field entries for each side; each relation below holds its own source and
     * target item of the same TransformerMappingItem type.
     */
    private List<TransformerMappingItem> sourceFields;
    private List<TransformerMappingItem> targetFields;
    private List<TransformerMapping> relations;

    /**
     * One instance is shared by every class that reads it; the field is final but the object is
     * not, so any setter call on it changes what all other users see.
     */
    public static final TransformParameters TRANSFORM_PARAM_TEMP = new TransformParameters();

    static {
        // These are set in a static block, so the template already has the name "TRANSFORM-TEMP"
        // and the type REST_TO_REST before any caller can reach it; all other fields stay null.
        TRANSFORM_PARAM_TEMP.setName("TRANSFORM-TEMP");
        TRANSFORM_PARAM_TEMP.setType(TransformType.REST_TO_REST);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransformType getType() {
        return type;
    }

    public void setType(TransformType type) {
        this.type = type;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getRootNodeName() {
        return rootNodeName;
    }

    public void setRootNodeName(String rootNodeName) {
        this.rootNodeName = rootNodeName;
    }

    public String getSourceStructure() {
        return sourceStructure;
    }

    public void setSourceStructure(String sourceStructure) {
        this.sourceStructure = sourceStructure;
    }

    public String getTargetStructure() {
        return targetStructure;
    }

    public void setTargetStructure(String targetStructure) {
        this.targetStructure = targetStructure;
    }

    public List<TransformerMappingItem> getSourceFields() {
        return sourceFields;
    }

    public void setSourceFields(List<TransformerMappingItem> sourceFields) {
        this.sourceFields = sourceFields;
    }

    public List<TransformerMappingItem> getTargetFields() {
        return targetFields;
    }

    public void setTargetFields(List<TransformerMappingItem> targetFields) {
        this.targetFields = targetFields;
    }

    public List<TransformerMapping> getRelations() {
        return relations;
    }

    public void setRelations(List<TransformerMapping> relations) {
        this.relations = relations;
    }
}
