/*
 * Maps upper-case primitive type names to their primitive Class objects, so
 * BaseClass.valueOf("INT").getaClass() gives int.class.
 */
package org.torraro.boot.interfaces.infra.enums;

/**
 * 基础类型名称（大写）与类的对应关系
 */
public enum BaseClass {
    INT(int.class),
    LONG(long.class),
    DOUBLE(double.class),
    FLOAT(float.class),
    BOOLEAN(boolean.class),
    CHAR(char.class),
    BYTE(byte.class),
    SHORT(short.class);

    private final Class<?> aClass;

    BaseClass(Class<?> aClass) {
        this.aClass = aClass;
    }

    public Class<?> getaClass() {
        return aClass;
    }
}
