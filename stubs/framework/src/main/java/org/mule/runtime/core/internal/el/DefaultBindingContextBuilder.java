package org.mule.runtime.core.internal.el;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.runtime.api.el.Binding;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionModule;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Stand-in for the runtime's binding context builder: collects named typed values (a later one replaces an
 * earlier one of the same name) and modules into an unmodifiable {@link BindingContext}.
 */
public class DefaultBindingContextBuilder implements BindingContext.Builder {

    private final Map<String, TypedValue> bindings = new LinkedHashMap<>();
    private final List<ExpressionModule> modules = new ArrayList<>();

    @Override
    public BindingContext.Builder addBinding(String identifier, TypedValue value) {
        bindings.put(identifier, value);
        return this;
    }

    @Override
    public BindingContext.Builder addAll(BindingContext context) {
        context.bindings().forEach(binding -> bindings.put(binding.identifier(), binding.value()));
        modules.addAll(context.modules());
        return this;
    }

    @Override
    public BindingContext.Builder addModule(ExpressionModule module) {
        modules.add(module);
        return this;
    }

    @Override
    public BindingContext build() {
        final Map<String, TypedValue> built = Collections.unmodifiableMap(new LinkedHashMap<>(bindings));
        final List<ExpressionModule> builtModules = Collections.unmodifiableList(new ArrayList<>(modules));
        return new BindingContext() {
            @Override
            public Collection<Binding> bindings() {
                return built.entrySet().stream().map(e -> new Binding(e.getKey(), e.getValue())).collect(Collectors.toList());
            }

            @Override
            public Collection<String> identifiers() {
                return built.keySet();
            }

            @Override
            public Optional<TypedValue> lookup(String identifier) {
                return Optional.ofNullable(built.get(identifier));
            }

            @Override
            public Collection<ExpressionModule> modules() {
                return builtModules;
            }
        };
    }
}
