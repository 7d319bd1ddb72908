/*
 * Pairs one source TransformerMappingItem with one target TransformerMappingItem to form a single
 * entry of the relation list in TransformParameters; both sides stay null until set.
 */
package org.torraro.boot.interfaces.infra.feign.dto.transform;

import java.io.Serializable;

/**
 * 转换映射关系
 */
public class TransformerMapping implements Serializable {
    private TransformerMappingItem source;
    private TransformerMappingItem target;

    public TransformerMappingItem getSource() {
        return source;
    }

    public void setSource(TransformerMappingItem source) {
        this.source = source;
    }

    public TransformerMappingItem getTarget() {
        return target;
    }

    public void setTarget(TransformerMappingItem target) {
        this.target = target;
    }
}
