/*
 * Static helpers for EL expressions. Message lookup falls back from the Spring MessageSource to ZK
 * Labels, then to a "???key???" marker. Formatting uses ZK's current locale. The messageSource is
 * one static field shared by all callers.
 */
package com.lordetia.corp.libs.springzk.util;

import com.lordetia.corp.libs.util.servlet.ServletUtils;

import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.MessageSource;
import org.zkoss.util.Locales;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;

/**
 * Static helpers meant to be used as EL functions.
 *
 */
public class ELUtil {

	/**
	 * Null until setMessageSource is called; while it is null, only ZK Labels is consulted.
	 */
	private static MessageSource messageSource;

	public static String getMessage(String key, Object... args) {
		String message = null;
		if (messageSource != null) {
			Locale locale = Locales.getCurrent();
			// The default message "" means a missing key returns "" rather than null, so the
			// Labels fallback is skipped. The blank check then turns key "a.b" into "???a.b???".
			message = messageSource.getMessage(key, args, "", locale);
		}

		if (message == null) {
			message = Labels.getLabel(key, args);
		}
		if (StringUtils.isBlank(message)) {
			message = "???"+key+"???";
		}
		return message;
	}

	public static String getMessage(String key, Locale locale, Object... args) {

		String message = null;
		if (messageSource != null) {
			message = messageSource.getMessage(key, args, "", locale);
		}
		if (message == null) {
			message = Labels.getLabel(key, args);
		}
		if (StringUtils.isBlank(message)) {
			message = "???"+key+"???";
		}
		return message;
	}

	public static String getMessage(String key) {
		return getMessage(key, new Object[0]);
	}

	public static String getMessage(String key, Locale locale) {
		return getMessage(key, locale, new Object[0]);
	}

	public static Integer getSize(Collection<?> collection) {
		// A null collection counts as size 0.
		if (collection == null) {
			return 0;
		}
		return collection.size();
	}

	public static String format(String format, Object object) {
		Locale locale = Locales.getCurrent();
		return String.format(locale, format, object);
	}

	public static String format(String format, Object ... args) {
		Locale locale = Locales.getCurrent();
		return String.format(locale, format, args);
	}

	public static String getBasePath() {
		// Needs a current ZK execution whose native request is a servlet request.
		return ServletUtils.getBasePath((HttpServletRequest) Executions.getCurrent().getNativeRequest());
	}

	public static void setMessageSource(MessageSource messageSource) {
		ELUtil.messageSource = messageSource;
	}
}
