package org.torraro.core.helper;

import io.pelnetro.core.oauth.CustomUserDetails;
import io.pelnetro.core.oauth.DetailsHelper;

/**
 * Stand-in for the framework's language lookup: the signed-in user's language, else the default one.
 */
public final class LanguageHelper {

    private static final String DEFAULT_LANGUAGE = "zh_CN";

    private LanguageHelper() {
    }

    public static String language() {
        CustomUserDetails userDetails = DetailsHelper.getUserDetails();
        return userDetails == null || userDetails.getLanguage() == null ? DEFAULT_LANGUAGE : userDetails.getLanguage();
    }

    public static String getDefaultLanguage() {
        return DEFAULT_LANGUAGE;
    }
}
