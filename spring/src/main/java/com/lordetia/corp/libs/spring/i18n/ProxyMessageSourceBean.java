package com.lordetia.corp.libs.spring.i18n;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The messages as a map for pages, in the current locale: <code>msg['key']</code>. A missing key
 * gives the key itself.
 */
public class ProxyMessageSourceBean extends AbstractMap<String, String> {

	private MessageSource messageSource;

	@Override
	public String get(final Object key) {
		// The key doubles as the default message, so a missing key returns the key. A null key is
		// looked up as "null".
		return messageSource.getMessage(String.valueOf(key), null, String.valueOf(key), LocaleContextHolder.getLocale());
	}

	@Override
	public boolean containsKey(final Object key) {
		// Every key counts as present, matching get, which falls back to the key.
		return true;
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet() {
		// Nothing can be listed, so size() is 0 and isEmpty() is true even though get answers
		// every key.
		return Collections.emptySet();
	}

	public void setMessageSource(final MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
