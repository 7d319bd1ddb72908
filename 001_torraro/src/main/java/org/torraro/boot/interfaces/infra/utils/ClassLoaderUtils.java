package org.torraro.boot.interfaces.infra.utils;

import org.springframework.util.ClassUtils;

/**
 * 类加载工具
 */
public class ClassLoaderUtils {

    private ClassLoaderUtils() {
    }

    /**
     * @param className   类全名
     * @param classLoader 类加载器, null时使用默认类加载器
     * @return 类是否可加载
     */
    public static boolean isPresent(String className, ClassLoader classLoader) {
        return ClassUtils.isPresent(className, classLoader);
    }
}
