package com.lordetia.corp.libs.spring.security.filter;

import org.springframework.security.web.util.matcher.IpAddressMatcher;

/**
 * An IP address or subnet ("192.168.1.0/24") that addresses are matched against.
 */
public class IpMatcher {

	private final IpAddressMatcher matcher;

	public IpMatcher (final String pattern) {
		// The pattern is parsed once here and reused for every match.
		matcher = new IpAddressMatcher (pattern);
	}

	public boolean matches (final String ip) {
		return matcher.matches (ip);
	}
}
