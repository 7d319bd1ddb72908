package io.pelnetro.mybatis.helper;

/**
 * Stand-in for the persistence layer's language lookup; the same answer as the core one.
 */
public final class LanguageHelper {

    private LanguageHelper() {
    }

    public static String language() {
        return org.torraro.core.helper.LanguageHelper.language();
    }
}
