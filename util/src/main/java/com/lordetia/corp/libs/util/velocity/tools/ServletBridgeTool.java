/*
 * Exposes the current servlet request, session, base path and locale to Velocity templates.
 * configure must run first: it stores the ViewToolContext given under the "velocityContext" key,
 * and the request, session and base path all read from it. The locale instead comes from Spring's
 * LocaleContextHolder for the current thread.
 */
package com.lordetia.corp.libs.util.velocity.tools;

import com.lordetia.corp.libs.util.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.tools.generic.SafeConfig;
import org.apache.velocity.tools.generic.ValueParser;
import org.apache.velocity.tools.view.ViewToolContext;
import org.springframework.context.i18n.LocaleContextHolder;

public class ServletBridgeTool extends SafeConfig {
	
	private ViewToolContext viewToolContext;
	
	@Override
	protected void configure(ValueParser params) {
		this.viewToolContext = (ViewToolContext) params.get("velocityContext");
	}
	
	public String getBasePath() {
		return ServletUtils.getBasePath(viewToolContext.getRequest());
	}
	
	public HttpSession getSession() {
		return viewToolContext.getSession();
	}
	
	public HttpServletRequest getRequest() {
		return viewToolContext.getRequest();
	}
	
	public String getLocale() {
		return LocaleContextHolder.getLocale().toString();
	}
	
	/**
	 * The capitalized locale sits between the two parts, so with locale "en_US",
	 * concatLocale("msg", ".txt") gives "msgEn_US.txt".
	 */
	public String concatLocale(String s1, String s2) {
		return s1 + StringUtils.capitalize(getLocale()) + s2;
	}
	
	
	
}
