package org.torraro.core.message;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticMessageSource;

/**
 * Stand-in for the framework's message lookup, through a Spring MessageSource that holds no texts: the text is the
 * default message given, formatted with the arguments, else the code itself.
 */
public final class MessageAccessor {

    private static final MessageSource MESSAGE_SOURCE = defaultSource();

    private MessageAccessor() {
    }

    private static MessageSource defaultSource() {
        StaticMessageSource source = new StaticMessageSource();
        source.setUseCodeAsDefaultMessage(true);
        return source;
    }

    public static Message getMessage(String code) {
        return getMessage(code, (Object[]) null);
    }

    public static Message getMessage(String code, Object[] args) {
        return getMessage(code, args, LocaleContextHolder.getLocale());
    }

    public static Message getMessage(String code, String defaultMessage) {
        if (code == null) {
            return new Message(null, defaultMessage);
        }
        return new Message(code, MESSAGE_SOURCE.getMessage(code, null, defaultMessage, LocaleContextHolder.getLocale()));
    }

    public static Message getMessageLocal(String code) {
        return getMessage(code, null, Locale.getDefault());
    }

    private static Message getMessage(String code, Object[] args, Locale locale) {
        if (code == null) {
            return new Message(null, null);
        }
        return new Message(code, MESSAGE_SOURCE.getMessage(code, args, code, locale));
    }
}
