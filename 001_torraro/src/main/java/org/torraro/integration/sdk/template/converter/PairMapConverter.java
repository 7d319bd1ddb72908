/*
 * XStream converter for any Map type that writes each entry as an element named by its key, and
 * reads such elements back into maps. Writing recurses through writeNode: collections repeat the
 * element, nested maps nest, simple values become text, and other objects are passed back to
 * XStream. Reading walks the children with readNodes, turning an element that has children into a
 * nested map and collecting repeated names into a RepeatedNodes list.
 */
package org.torraro.integration.sdk.template.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 键值对形式的 Map 转换器: 每个键值对写为 &lt;key&gt;value&lt;/key&gt;, 而非 XStream 默认的 entry 结构
 * </p>
 * Nested maps become nested elements and collections repeat the element; reading back gives
 * LinkedHashMaps of Strings, with repeated element names collected into a List.
 */
public class PairMapConverter extends MapConverter {

    public PairMapConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        return type != null && Map.class.isAssignableFrom(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
            // Keys pass through String.valueOf, so a null key becomes an element named null.
            writeNode(String.valueOf(entry.getKey()), entry.getValue(), writer, context);
        }
    }

    private void writeNode(String name, Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        // A collection gets no wrapper element; each item becomes a sibling under the same name.
        // For example, tags=[a,b] gives <tags>a</tags><tags>b</tags>, and nested collections
        // flatten the same way.
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                writeNode(name, item, writer, context);
            }
            return;
        }
        writer.startNode(name);
        if (value instanceof Map) {
            marshal(value, writer, context);
        } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            writer.setValue(String.valueOf(value));
        } else if (value != null) {
            context.convertAnother(value);
        }
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readNodes(reader);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readNodes(HierarchicalStreamReader reader) {
        Map<String, Object> map = new LinkedHashMap<>();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String name = reader.getNodeName();
            // An element with children reads as a nested map, and any other element reads as its
            // text. An empty nested map therefore reads back as empty text, not as a map.
            Object value = reader.hasMoreChildren() ? readNodes(reader) : reader.getValue();
            Object existing = map.get(name);
            // containsKey tells a first occurrence apart from a stored null. For example,
            // <a>1</a><a>2</a><a>3</a> gives a=[1,2,3]: the second occurrence builds the list and
            // the third joins it.
            if (existing == null && !map.containsKey(name)) {
                map.put(name, value);
            } else if (existing instanceof RepeatedNodes) {
                ((List<Object>) existing).add(value);
            } else {
                List<Object> values = new RepeatedNodes();
                values.add(existing);
                values.add(value);
                map.put(name, values);
            }
            reader.moveUp();
        }
        return map;
    }

    /**
     * Marks a list made from repeated elements, so that a third element joins it.
     */
    private static class RepeatedNodes extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }
}
