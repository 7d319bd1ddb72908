package org.torraro.starter.interfaces.assertion.model;

import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stand-in for the framework's assertion on a third-party answer, read from JSON such as
 * {@code {"subject":"STATUS","comparison":"EQUALS","value":"503"}}: the {@code subject} picks the checked part of the
 * answer (the status, the header named by {@code field}, or the body, or the value the JsonPath {@code field} finds
 * in it), which is compared with {@code value}.
 */
public class HttpAssertion {

    public enum Subject {
        STATUS, HEADER, BODY
    }

    public enum Comparison {
        EQUALS, NOT_EQUALS, CONTAINS, NOT_CONTAINS, GREATER_THAN, LESS_THAN;

        /**
         * GREATER_THAN and LESS_THAN compare numbers; a missing or non-numeric actual value fails them.
         */
        public boolean test(String actual, String expected) {
            switch (this) {
                case EQUALS:
                    return Objects.equals(actual, expected);
                case NOT_EQUALS:
                    return !Objects.equals(actual, expected);
                case CONTAINS:
                    return actual != null && expected != null && actual.contains(expected);
                case NOT_CONTAINS:
                    return actual == null || expected == null || !actual.contains(expected);
                default:
                    if (!NumberUtils.isCreatable(StringUtils.trim(actual)) || !NumberUtils.isCreatable(StringUtils.trim(expected))) {
                        return false;
                    }
                    int order = new BigDecimal(actual.trim()).compareTo(new BigDecimal(expected.trim()));
                    return this == GREATER_THAN ? order > 0 : order < 0;
            }
        }
    }

    private Subject subject;
    private String field;
    private Comparison comparison = Comparison.EQUALS;
    private String value;

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Comparison getComparison() {
        return comparison;
    }

    public void setComparison(Comparison comparison) {
        this.comparison = comparison;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HttpAssertion)) {
            return false;
        }
        HttpAssertion that = (HttpAssertion) o;
        return subject == that.subject && Objects.equals(field, that.field) && comparison == that.comparison
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subject, field, comparison, value);
    }

    @Override
    public String toString() {
        return "HttpAssertion{subject=" + subject + ", field='" + field + "', comparison=" + comparison + ", value='" + value + "'}";
    }
}
