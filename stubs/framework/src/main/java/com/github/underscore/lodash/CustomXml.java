package com.github.underscore.lodash;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the framework's XML writer next to underscore: hands on to underscore's {@link Xml} with the same
 * indentation step.
 */
public final class CustomXml {

    private CustomXml() {
    }

    public static String toXml(Map map, XmlStringBuilder.Step step) {
        return Xml.toXml(map, Xml.XmlStringBuilder.Step.valueOf(step.name()));
    }

    public static String toXml(Collection collection, XmlStringBuilder.Step step) {
        return Xml.toXml(collection, Xml.XmlStringBuilder.Step.valueOf(step.name()));
    }

    /**
     * Holder of the indentation steps.
     */
    public static final class XmlStringBuilder {

        private XmlStringBuilder() {
        }

        /**
         * Indentation of the written XML.
         */
        public enum Step {
            COMPACT
        }
    }
}
