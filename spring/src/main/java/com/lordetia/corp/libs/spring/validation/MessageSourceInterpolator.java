package com.lordetia.corp.libs.spring.validation;

import java.util.Locale;

import javax.validation.MessageInterpolator;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Implements an {@link MessageInterpolator} which attempts to lookup resource bundles using a spring bean
 * {@link MessageSource}.
 *
 * It extends {@link ResourceBundleMessageInterpolator} as a fallback in case of messages not resolved by the message
 * source.
 *
 * @see ResourceBundleMessageInterpolator
 * @see MessageInterpolator
 */
public class MessageSourceInterpolator extends ResourceBundleMessageInterpolator {

    @Autowired
    private MessageSource messageSource;

    /**
     * {@inheritDoc}
     */
    @Override
    public String interpolate(final String message, final Context context, final Locale locale) {

        // Passing null as the default message makes Spring return null instead of a fallback when
        // the key is not found in the message source.
        String m = messageSource.getMessage(message, new Object[] {}, null, locale);

        // Either way the text goes through the parent class, so curly-brace parameters are still
        // expanded whether or not the message source resolved the key.
        if (m != null)
            // if message is resolved in app's message source
            return super.interpolate(m, context, locale);

        return super.interpolate(message, context, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String interpolate(final String message, final Context context) {
        // Uses the locale bound to the current thread, so validation messages follow the current
        // request's locale instead of the JVM default.
        return interpolate(message, context, LocaleContextHolder.getLocale());
    }

}
