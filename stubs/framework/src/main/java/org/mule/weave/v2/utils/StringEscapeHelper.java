package org.mule.weave.v2.utils;

/**
 * Stand-in for DataWeave's string escaping, written for its one caller, which drops the value into a string literal
 * of Spring's expression language: the quote character is doubled (the only escape such a literal knows) and the
 * value is wrapped in the quotes when asked.
 */
public final class StringEscapeHelper {

    private StringEscapeHelper() {
    }

    public static String escapeString(String value, char quote, boolean insertQuotes) {
        String quoteText = String.valueOf(quote);
        String escaped = value.replace(quoteText, quoteText + quoteText);
        return insertQuotes ? quoteText + escaped + quoteText : escaped;
    }
}
