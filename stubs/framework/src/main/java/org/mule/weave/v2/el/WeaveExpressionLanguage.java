package org.mule.weave.v2.el;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.underscore.lodash.U;
import com.github.underscore.lodash.Xml;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.internal.util.rx.ImmediateScheduler;
import org.mule.weave.v2.model.service.CharsetProviderService;
import org.mule.weave.v2.model.service.SettingsService;
import org.mule.weave.v2.parser.phase.ParsingContextSettings;

/**
 * Stand-in for the DataWeave 2.0 engine. It evaluates a small subset of the language and throws
 * {@link IllegalArgumentException} on anything outside it:
 * <ul>
 * <li>Header, up to {@code ---}, words separated by any white space: {@code %dw 2.0} and the required
 * {@code output <media type>}, the media type being {@code application/json}, {@code application/xml} or
 * {@code text/plain}, with no writer properties. Any other directive ({@code input}, {@code var}, {@code fun},
 * {@code import}, {@code ns}, ...) throws.</li>
 * <li>Names: each binding of the context ({@code payload}, {@code userDetails}) is read by the media type of its
 * data type: JSON (application/json, *+json) into objects, arrays and scalars; XML (application/xml, text/xml,
 * *+xml) through underscore's {@code U.fromXmlMap}, so an element is its text, an element with attributes an object
 * of {@code -name} attributes and {@code #text}, repeated elements an array, an empty element
 * {@code {"-self-closing": "true"}}; any other media type as text.</li>
 * <li>Body, one expression: object literals {@code {key: e, "key": e}}, array literals {@code [e, ...]}, string
 * literals in double or single quotes (escapes as in JSON, no {@code $(...)} interpolation), numbers, {@code true},
 * {@code false}, {@code null}, parentheses, names, and selectors after any of these: {@code .key}, {@code ."key"},
 * {@code [e]} with e a number (an index, negative from the end) or a string (a key). A key selector on an array
 * selects from each item and keeps the non-null results; a key without a prefix also matches a prefixed key
 * ({@code payload.Envelope.Body} matches {@code soap:Envelope} / {@code soap:Body}); a missing key or index, and any
 * selector on null, gives null. Operators, functions, conditionals and comments are not supported.</li>
 * <li>Output: application/json as compact JSON; application/xml, for an object only, through underscore's
 * {@code Xml.toXml} (the object's one key is the root element; scalars written as text, null and the empty string as an empty element);
 * text/plain, for a string, number or boolean only, as its text (null as empty text).</li>
 * </ul>
 */
public class WeaveExpressionLanguage {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

    private static final String SEPARATOR = "---";

    /**
     * How underscore's XML writer is told to write an empty element.
     */
    private static final Map<String, Object> SELF_CLOSING = Collections.singletonMap("-self-closing", "true");

    public WeaveExpressionLanguage(ImmediateScheduler scheduler, CharsetProviderService charsetProviderService,
                                   MuleServiceLevelModuleManager moduleManager, SettingsService settingsService,
                                   ParsingContextSettings parsingContextSettings) {
    }

    /**
     * Evaluates the script over the bindings and returns the output text, typed with the output media type.
     */
    public TypedValue<?> evaluate(String script, BindingContext context) {
        int separator = script.indexOf(SEPARATOR);
        if (separator < 0) {
            throw new IllegalArgumentException("script has no header ending in '---'");
        }
        String output = readOutput(script.substring(0, separator));
        Object result = new Parser(script.substring(separator + SEPARATOR.length()), context).parseBody();
        return new TypedValue<>(write(result, output), DataType.builder().type(String.class).mediaType(output).build());
    }

    private static String readOutput(String header) {
        String[] words = header.trim().split("\\s+");
        String output = null;
        for (int i = 0; i < words.length; i++) {
            if ("%dw".equals(words[i]) && i + 1 < words.length && "2.0".equals(words[i + 1])) {
                i++;
            } else if ("output".equals(words[i]) && i + 1 < words.length) {
                output = words[++i];
            } else {
                throw new IllegalArgumentException("unsupported header directive at '" + words[i] + "'");
            }
        }
        if (output == null) {
            throw new IllegalArgumentException("script header has no output directive");
        }
        if (!"application/json".equals(output) && !"application/xml".equals(output) && !"text/plain".equals(output)) {
            throw new IllegalArgumentException("unsupported output media type " + output);
        }
        return output;
    }

    private static String write(Object result, String output) {
        try {
            if ("application/json".equals(output)) {
                return MAPPER.writeValueAsString(result);
            }
            if ("application/xml".equals(output)) {
                if (!(result instanceof Map)) {
                    throw new IllegalArgumentException("application/xml output needs an object");
                }
                return Xml.toXml((Map) toXmlValue(result));
            }
            if (result instanceof Map || result instanceof List) {
                throw new IllegalArgumentException("text/plain output needs a string, number or boolean");
            }
            return result == null ? "" : result.toString();
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new IllegalArgumentException("cannot write JSON output: " + e.getMessage(), e);
        }
    }

    private static Object toXmlValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), toXmlValue(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(toXmlValue(v)));
            return list;
        }
        return value == null || "".equals(value) ? SELF_CLOSING : value.toString();
    }

    private static Object read(TypedValue<?> typedValue) {
        Object value = typedValue.getValue();
        if (!(value instanceof String)) {
            return value;
        }
        MediaType mediaType = typedValue.getDataType().getMediaType();
        String subType = mediaType.getSubType();
        try {
            if ("json".equals(subType) || subType.endsWith("+json")) {
                return MAPPER.readValue((String) value, Object.class);
            }
            if ("xml".equals(subType) || subType.endsWith("+xml")) {
                return U.fromXmlMap((String) value);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + mediaType.getPrimaryType() + "/" + subType + " input: " + e.getMessage(), e);
        }
        return value;
    }

    /**
     * Recursive-descent evaluator of the body subset.
     */
    private static final class Parser {

        private final String text;
        private final BindingContext context;
        private final Map<String, Object> names = new HashMap<>();
        private int pos;

        Parser(String text, BindingContext context) {
            this.text = text;
            this.context = context;
        }

        Object parseBody() {
            Object value = expression();
            skipSpace();
            if (pos < text.length()) {
                throw unsupported();
            }
            return value;
        }

        private Object expression() {
            Object value = primary();
            while (true) {
                skipSpace();
                if (peek('.')) {
                    pos++;
                    skipSpace();
                    value = selectKey(value, peek('"') || peek('\'') ? string() : word());
                } else if (peek('[')) {
                    pos++;
                    Object selector = expression();
                    expect(']');
                    value = select(value, selector);
                } else {
                    return value;
                }
            }
        }

        private Object primary() {
            skipSpace();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("script body ends early");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                return object();
            }
            if (c == '[') {
                return array();
            }
            if (c == '(') {
                pos++;
                Object value = expression();
                expect(')');
                return value;
            }
            if (c == '"' || c == '\'') {
                return string();
            }
            if (c == '-' || Character.isDigit(c)) {
                return number();
            }
            if (Character.isLetter(c) || c == '_') {
                String word = word();
                if ("true".equals(word) || "false".equals(word)) {
                    return Boolean.valueOf(word);
                }
                if ("null".equals(word)) {
                    return null;
                }
                if (!names.containsKey(word)) {
                    TypedValue<?> bound = context.lookup(word)
                            .orElseThrow(() -> new IllegalArgumentException("unknown name '" + word + "'"));
                    names.put(word, read(bound));
                }
                return names.get(word);
            }
            throw unsupported();
        }

        private Map<String, Object> object() {
            Map<String, Object> object = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (peek('}')) {
                pos++;
                return object;
            }
            do {
                skipSpace();
                String key = peek('"') || peek('\'') ? string() : word();
                expect(':');
                object.put(key, expression());
                skipSpace();
            } while (consume(','));
            expect('}');
            return object;
        }

        private List<Object> array() {
            List<Object> array = new ArrayList<>();
            pos++;
            skipSpace();
            if (peek(']')) {
                pos++;
                return array;
            }
            do {
                array.add(expression());
                skipSpace();
            } while (consume(','));
            expect(']');
            return array;
        }

        private String string() {
            char quote = text.charAt(pos++);
            StringBuilder out = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != quote) {
                char c = text.charAt(pos++);
                if (c == '$' && peek('(')) {
                    throw new IllegalArgumentException("string interpolation is not supported");
                }
                if (c == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect(quote);
            return out.toString();
        }

        private Object number() {
            int start = pos;
            if (peek('-')) {
                pos++;
            }
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE".indexOf(text.charAt(pos)) >= 0
                    || (text.charAt(pos) == '-' || text.charAt(pos) == '+') && "eE".indexOf(text.charAt(pos - 1)) >= 0)) {
                pos++;
            }
            String literal = text.substring(start, pos);
            try {
                BigDecimal number = new BigDecimal(literal);
                return literal.matches("-?\\d{1,18}") ? (Object) number.longValueExact() : number;
            } catch (NumberFormatException e) {
                pos = start;
                throw unsupported();
            }
        }

        private String word() {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw unsupported();
            }
            return text.substring(start, pos);
        }

        private Object select(Object target, Object selector) {
            if (selector instanceof String) {
                return selectKey(target, (String) selector);
            }
            if (!(selector instanceof Number)) {
                throw new IllegalArgumentException("selector must be a string or a number, not " + selector);
            }
            if (target == null) {
                return null;
            }
            if (!(target instanceof List)) {
                throw new IllegalArgumentException("cannot select an index from " + target.getClass().getSimpleName());
            }
            List<?> list = (List<?>) target;
            int index = ((Number) selector).intValue();
            index = index < 0 ? list.size() + index : index;
            return index >= 0 && index < list.size() ? list.get(index) : null;
        }

        private Object selectKey(Object target, String key) {
            if (target == null) {
                return null;
            }
            if (target instanceof List) {
                List<Object> selected = new ArrayList<>();
                for (Object item : (List<?>) target) {
                    Object value = item instanceof Map ? selectKey(item, key) : null;
                    if (value != null) {
                        selected.add(value);
                    }
                }
                return selected;
            }
            if (!(target instanceof Map)) {
                throw new IllegalArgumentException("cannot select '" + key + "' from " + target.getClass().getSimpleName());
            }
            Map<?, ?> map = (Map<?, ?>) target;
            if (map.containsKey(key)) {
                return map.get(key);
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).endsWith(":" + key)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean peek(char c) {
            return pos < text.length() && text.charAt(pos) == c;
        }

        private boolean consume(char c) {
            skipSpace();
            if (peek(c)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!consume(c)) {
                throw unsupported();
            }
        }

        private IllegalArgumentException unsupported() {
            int end = Math.min(text.length(), pos + 20);
            return new IllegalArgumentException("unsupported script at '" + text.substring(pos, end) + "'");
        }
    }
}
