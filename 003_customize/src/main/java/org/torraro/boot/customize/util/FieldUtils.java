package org.torraro.boot.customize.util;

import java.lang.reflect.Field;

/**
 * 反射读写字段: reads and writes a field of any visibility, declared by the object's class or a superclass.
 */
public class FieldUtils {

    private FieldUtils() {
    }

    /**
     * @return the field's value, or null when the object has no such field
     */
    public static Object readField(Object target, String name) throws IllegalAccessException {
        Field field = org.apache.commons.lang3.reflect.FieldUtils.getField(target.getClass(), name, true);
        return field == null ? null : field.get(target);
    }

    /**
     * Does nothing when the object has no such field.
     */
    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        Field field = org.apache.commons.lang3.reflect.FieldUtils.getField(target.getClass(), name, true);
        if (field != null) {
            field.set(target, value);
        }
    }
}
