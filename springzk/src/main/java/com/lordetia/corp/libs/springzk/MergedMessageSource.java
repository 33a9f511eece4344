package com.lordetia.corp.libs.springzk;

import java.util.Locale;

import org.springframework.context.HierarchicalMessageSource;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.DefaultMessageSourceResolvable;

/**
 * Asks each source in array order and returns the first message found, so earlier sources override
 * later ones for the same code.
 */
public class MergedMessageSource implements MessageSource {

	private HierarchicalMessageSource[] messageSources;

	public String getMessage(String code, Object[] args, String defaultMessage,	Locale locale) {
		for (HierarchicalMessageSource ms : messageSources) {
			// A null default makes a source return null on a miss instead of its own default, so
			// the loop can go on to the next source.
			String message = ms.getMessage(code, args, null, locale);
	
			if (message != null) {
				return message;
			}
		}
		return defaultMessage;
	}

	public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {
		String message = getMessage(code, args, null, locale);
	
		if (message == null) {
			throw new NoSuchMessageException(code, locale);
		}
		return message;
	}

	/**
	 * A miss in one source is swallowed so the next source is tried; the sources are asked for the
	 * codes alone, and the resolvable's default message is used only when none of them has one.
	 * Only a miss in all of them without a default throws.
	 */
	public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {
		MessageSourceResolvable codes = new DefaultMessageSourceResolvable(resolvable.getCodes(), resolvable.getArguments());
		for (HierarchicalMessageSource ms : messageSources) {
			try {
				String message = ms.getMessage(codes, locale);	
				if (message != null) {
					return message;
				}
			} catch (NoSuchMessageException e) {}
		}
		if (resolvable.getDefaultMessage() != null) {
			return messageSources[0].getMessage(resolvable, locale);
		}
	
		String code = null;
		// The exception reports the last code of the resolvable, or null when it has no codes.
		if (resolvable.getCodes().length > 0) {
			code = resolvable.getCodes()[resolvable.getCodes().length - 1];
		}
		throw new NoSuchMessageException(code, locale);
	}

	public HierarchicalMessageSource[] getMessageSources() {
		return this.messageSources;
	}

	public void setMessageSources(HierarchicalMessageSource[] messageSources) {
		this.messageSources = messageSources;
	}
}
