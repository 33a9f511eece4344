/*
 * Keeps ZK's preferred-locale session attribute in step with Spring's cookie-based locale, copying
 * the locale into the session whenever it is resolved or set.
 */
package com.lordetia.corp.libs.springzk.spring.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.i18n.CookieLocaleResolver;

public class ZKLocaleResolver extends CookieLocaleResolver {

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		Locale locale = super.resolveLocale(request);
		// The no-argument getSession() creates a session if none exists yet.
		request.getSession().setAttribute("org.zkoss.web.preferred.locale", locale);
		return locale;
	}

	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
		super.setLocale(request, response, locale);
		request.getSession().setAttribute("org.zkoss.web.preferred.locale", locale);
	}
}
