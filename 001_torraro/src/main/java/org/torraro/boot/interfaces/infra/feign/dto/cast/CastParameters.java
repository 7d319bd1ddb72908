/*
 * Holds one set of conversion settings for serialization: a CastDataType and a list of CastRule
 * entries. The static CAST_PARAM_TEMP instance is preset to REST with an empty rule list.
 */
package org.torraro.boot.interfaces.infra.feign.dto.cast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.torraro.boot.interfaces.infra.constant.CastDataType;

/**
 * 转换规则DTO
 *
 */
public class CastParameters implements Serializable {

    /**
     * 转换模板
     */
    public static final CastParameters CAST_PARAM_TEMP = new CastParameters();

    static {
        // The template is one shared mutable object, so changes made through its setters or to its
        // rule list are seen by every user of CAST_PARAM_TEMP.
        CAST_PARAM_TEMP.setCastDataType(CastDataType.REST);
        CAST_PARAM_TEMP.setRules(new ArrayList<>());
    }

    // ================================================= Property =================================================

    private CastDataType castDataType;
    /**
     * On a newly built instance this stays null until set; only the template gets an empty list.
     */
    private List<CastRule> rules;

    // ================================================ getter/setter =================================================

    public CastDataType getCastDataType() {
        return castDataType;
    }

    public void setCastDataType(CastDataType castDataType) {
        this.castDataType = castDataType;
    }

    public List<CastRule> getRules() {
        return rules;
    }

    public void setRules(List<CastRule> rules) {
        this.rules = rules;
    }
}
