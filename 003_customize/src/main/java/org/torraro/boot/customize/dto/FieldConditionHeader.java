package org.torraro.boot.customize.dto;

import java.util.List;

/**
 * A condition of a configured field: its type ("visible" or "required") and the expression joining its lines by
 * their numbers, e.g. "1 AND (2 OR 3)".
 */
public class FieldConditionHeader {
    private String conType;
    private String conExpression;
    private List<FieldConditionLine> lines;

    public String getConType() {
        return conType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getConExpression() {
        return conExpression;
    }

    public void setConExpression(String conExpression) {
        this.conExpression = conExpression;
    }

    public List<FieldConditionLine> getLines() {
        return lines;
    }

    public void setLines(List<FieldConditionLine> lines) {
        this.lines = lines;
    }
}
