package org.torraro.interfaces.oauth.infra.utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import org.torraro.interfaces.oauth.exception.InterfaceOauthException;

/**
 * Stand-in for the framework's FreeMarker helper: fills a template text with values; a missing or null value gives
 * an empty text.
 */
public final class FreemarkerUtil {

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_31);

    static {
        CONFIGURATION.setClassicCompatible(true);
    }

    private FreemarkerUtil() {
    }

    public static String translate(String template, Map<String, String> values) {
        try {
            StringWriter writer = new StringWriter();
            new Template("soap", template, CONFIGURATION).process(values, writer);
            return writer.toString();
        } catch (IOException | TemplateException e) {
            throw new InterfaceOauthException("template cannot be filled: " + e.getMessage(), e);
        }
    }
}
