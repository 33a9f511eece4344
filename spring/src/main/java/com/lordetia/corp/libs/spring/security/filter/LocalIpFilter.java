/*
 * Grants a configurable role, "LOCAL" by default, when the client IP matches a configured pattern.
 * checkAddRole collects candidate addresses from X-Forwarded-For, the remote address or both, as
 * source selects, and checkIp tests each against the matchers that setPatterns built.
 */
package com.lordetia.corp.libs.spring.security.filter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agregado de rol cuando la IP origen coincide con un patrón.<br>
 * Utilizar el método {@link #setRole(String)} para asignar un rol en lugar de "LOCAL".
 */
public class LocalIpFilter extends AddRoleFilter {

	private static final Logger log = LoggerFactory.getLogger (LocalIpFilter.class);

	public static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";

	public static enum Source {
		X_FORWARDED_FOR, REMOTE_ADDR, BOTH
	}

	private String role = "LOCAL";

	private Source source = Source.REMOTE_ADDR;

	/**
	 * Lista de patrones de IP
	 */
	private List<IpMatcher> matcherList;

	public void setPatterns (final String[] patterns) {
		// Each call replaces the earlier matchers. setPatterns must run before any request
		// arrives, because checkIp iterates this list.
		matcherList = new ArrayList<> ();
		for (String pattern : patterns) {
			matcherList.add (new IpMatcher (pattern));
			// Logs the role held at this moment, so a later setRole call is not reflected here.
			log.info (getClass ().getSimpleName () + ": {} --> {}", pattern, role);
		}
	}

	@Override
	public boolean checkAddRole (final HttpServletRequest request) {
		final List<String> ipList = new ArrayList<> ();

		if (source.equals (Source.BOTH) || source.equals (Source.X_FORWARDED_FOR)) {
			String ip = request.getHeader (X_FORWARDED_FOR_HEADER);
			if (ip != null) {
				int p = ip.indexOf (',');
				if (p > -1) {
					ip = ip.substring (0, p);
				}
				ipList.add (ip);
			}
		}

		if (source.equals (Source.BOTH) || source.equals (Source.REMOTE_ADDR)) {
			ipList.add (request.getRemoteAddr ());
		}

		for (String ip : ipList) {
			if (checkIp (ip)) {
				return true;
			}
		}

		return false;
	}

	protected boolean checkIp (final String ip) {
		for (final IpMatcher matcher : matcherList) {
			if (matcher.matches (ip)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getRole () {
		return role;
	}

	public void setRole (String role) {
		this.role = role;
	}

	public void setSource (Source source) {
		this.source = source;
	}

}
