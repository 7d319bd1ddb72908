package org.mule.weave.v2.utils;

/**
 * Stand-in for DataWeave's string escaping: escapes the backslash, the quote character and control characters of a
 * value so it can stand as a string literal in a script, and wraps it in the quotes when asked.
 */
public final class StringEscapeHelper {

    private StringEscapeHelper() {
    }

    public static String escapeString(String value, char quote, boolean insertQuotes) {
        StringBuilder out = new StringBuilder(value.length() + 2);
        if (insertQuotes) {
            out.append(quote);
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == quote) {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else if (c == '\t') {
                out.append("\\t");
            } else if (c == '\b') {
                out.append("\\b");
            } else if (c == '\f') {
                out.append("\\f");
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        if (insertQuotes) {
            out.append(quote);
        }
        return out.toString();
    }
}
