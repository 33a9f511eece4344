/*
 * Limits login attempts across all clients within a sliding time window. For each request that
 * needs authentication, checkAttempts drops timestamps older than the window from one shared list,
 * then either records the attempt or throws SessionAuthenticationException out of doFilter;
 * otherwise the request is passed on to the chain.
 */
package com.lordetia.corp.libs.spring.security.filter;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

public class MaxAuthenticationAttemptsFilter extends UsernamePasswordAuthenticationFilter {

	public static final int DEFAULT_MAX_ATTEMPTS = 100;

	public static final int DEFAULT_SECONDS = 60;

	public static final int MILLISECONDS_PER_SECOND = 1000;

	private int maxAttempts = DEFAULT_MAX_ATTEMPTS;

	private int seconds = DEFAULT_SECONDS;

	private List<Long> attemptList = new LinkedList<> ();

	@Override
	public void doFilter (final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {

		if (requiresAuthentication ((HttpServletRequest) req, (HttpServletResponse) res)) {
			checkAttempts ();
		}

		chain.doFilter (req, res);
	}

	/**
	 * Synchronized because every request shares attemptList. Timestamps are appended in arrival
	 * order, so pruning stops at the first one still inside the window.
	 */
	private synchronized void checkAttempts () {
		final long currentTime = System.currentTimeMillis ();

		final long cutTime = currentTime - seconds * MILLISECONDS_PER_SECOND;

		for (Iterator<Long> it = attemptList.iterator (); it.hasNext ();) {
			if (it.next () < cutTime) {
				it.remove ();
			} else {
				break;
			}
		}

		// With the default 100, an attempt is recorded while at most 100 remain in the window, so
		// the list can reach 101 entries before the next attempt is refused.
		if (attemptList.size () <= maxAttempts) {
			attemptList.add (currentTime);
		} else {
			throw new SessionAuthenticationException ("Maximum number of attempts to login exceeded");
		}

	}

	public void setMaxAttempts (final int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public void setSeconds (final int seconds) {
		this.seconds = seconds;
	}
}
