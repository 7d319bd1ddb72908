/*
 * Lets an EL expression read top-level identifiers from a map. A name resolves only when there is
 * no base object and the map has that key. Resolving marks the context as resolved, so a composite
 * resolver stops there. Reads return the mapped value, writes to a known key are refused, and
 * nested properties are left to other resolvers.
 */
package org.torraro.boot.customize.util;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

/**
 * Resolves the top-level names of an expression to the values of a map, which it never changes.
 */
public class ReadOnlyMapELResolver extends ELResolver {

    private final Map<Object, Object> map;

    public ReadOnlyMapELResolver(Map<Object, Object> map) {
        this.map = map;
    }

    private boolean resolves(ELContext context, Object base, Object property) {
        // containsKey is used instead of a null check on get, so a key mapped to null still
        // resolves and yields null as its value.
        if (base == null && map.containsKey(property)) {
            context.setPropertyResolved(true);
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        return resolves(context, base, property) ? map.get(property) : null;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (resolves(context, base, property)) {
            throw new PropertyNotWritableException(String.valueOf(property));
        }
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        return resolves(context, base, property);
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // At the top level any Object may name a property; once there is a base object this
        // resolver declines.
        return base == null ? Object.class : null;
    }
}
