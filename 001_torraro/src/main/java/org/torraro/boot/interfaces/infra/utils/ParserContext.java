/*
 * Defines three reusable Spring expression template contexts: "@[...]" and "#[...]", both closed
 * by "]", and "${...}", closed by "}". In each case the text between delimiters is parsed by
 * whichever SpEL parser receives the context, and the surrounding text is kept literally. The
 * public prefix constants are the same strings the contexts return, so callers can check which
 * syntax a string uses before choosing a context.
 */
package org.torraro.boot.interfaces.infra.utils;

public class ParserContext {
    public static final String SPEL_SPECIAL_PREFIX = "@[";
    public static final String SPEL_PREFIX = "#[";
    public static final String FREEMARKER_PREFIX = "${";

    /**
     * Spring's ParserContext is fully qualified because this class's own name hides the imported
     * simple name.
     */
    public static final org.springframework.expression.ParserContext SPEL_SPECIAL_PARSER_CONTEXT = new org.springframework.expression.ParserContext() {
        public String getExpressionPrefix() {
            return SPEL_SPECIAL_PREFIX;
        }

        public String getExpressionSuffix() {
            return "]";
        }

        // Template mode means that "id=#[x]" parses as the literal "id=" followed by the
        // expression x, not as a single expression.
        public boolean isTemplate() {
            return true;
        }
    };


    public static final org.springframework.expression.ParserContext SPEL_PARSER_CONTEXT = new org.springframework.expression.ParserContext() {
        public String getExpressionPrefix() {
            return SPEL_PREFIX;
        }

        public String getExpressionSuffix() {
            return "]";
        }

        public boolean isTemplate() {
            return true;
        }
    };


    /**
     * Only the delimiters follow FreeMarker style. The content between "${" and "}" is still
     * parsed as SpEL by whatever parser receives this context.
     */
    public static final org.springframework.expression.ParserContext FREEMARKER_PARSER_CONTEXT = new org.springframework.expression.ParserContext() {
        public String getExpressionPrefix() {
            return FREEMARKER_PREFIX;
        }

        public String getExpressionSuffix() {
            return "}";
        }

        public boolean isTemplate() {
            return true;
        }
    };


}
