/*
 * Drives the library's security filters and its referer aspect with mock requests. Before each
 * test, signIn puts a plain user with no authorities in the thread's SecurityContextHolder, and
 * signOut clears it after. RoleProbe stands in for the rest of the filter chain: it records
 * whether its role was held at the moment the chain ran, and it can run an extra action at that
 * point. This is how the tests see that a filter's role exists only inside the chain. The IP and
 * login-attempt tests read their verdicts from the mock response and MockFilterChain instead.
 */
package com.lordetia.corp.libs.spring.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.spring.security.access.AutorefererAspect;
import com.lordetia.corp.libs.spring.security.access.RefererRequired;
import com.lordetia.corp.libs.spring.security.filter.AutoreferredFilter;
import com.lordetia.corp.libs.spring.security.filter.IpProcessingFilter;
import com.lordetia.corp.libs.spring.security.filter.LocalIpFilter;
import com.lordetia.corp.libs.spring.security.filter.MaxAuthenticationAttemptsFilter;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.intercept.DefaultFilterInvocationSecurityMetadataSource;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class SecurityFiltersTest {

	public static class Reports {
		@RefererRequired
		public String export() {
			return "exported";
		}
	}

	/** Records whether the user held a role while the rest of the chain ran. */
	private static class RoleProbe implements FilterChain {
		private final String role;
		boolean held;
		/**
		 * Optional action run from inside the chain; a throw from it leaves doFilter and reaches
		 * the filter under test.
		 */
		Runnable during;

		RoleProbe(String role) {
			this.role = role;
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
			// Reads the authentication without a null check, which works because signIn puts one
			// in place before every test.
			held = SecurityContextHolder.getContext().getAuthentication().getAuthorities().contains(new SimpleGrantedAuthority(role));
			if (during != null) {
				during.run();
			}
		}
	}

	@Before
	public void signIn() {
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("user", "", Collections.<SimpleGrantedAuthority>emptyList()));
	}

	@After
	public void signOut() {
		SecurityContextHolder.clearContext();
	}

	private static boolean hasRole(String role) {
		return SecurityContextHolder.getContext().getAuthentication().getAuthorities().contains(new SimpleGrantedAuthority(role));
	}

	@Test
	public void localIpFilterGrantsItsRoleForTheRequestOnly() throws Exception {
		LocalIpFilter filter = new LocalIpFilter();
		filter.setPatterns(new String[] { "10.0.0.0/8", "192.168.1.7" });
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader(LocalIpFilter.X_FORWARDED_FOR_HEADER, "10.1.2.3, 80.1.1.1");
		RoleProbe chain = new RoleProbe("LOCAL");
		// by default only the connection's own address counts, not a header the client writes
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertFalse(chain.held);

		filter.setSource(LocalIpFilter.Source.X_FORWARDED_FOR);
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertTrue(chain.held);
		assertFalse(hasRole("LOCAL"));

		// the role is taken back when the rest of the chain fails too
		chain.during = new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("chain failed");
			}
		};
		try {
			// Only the probe's IllegalStateException is expected here; the assertion after the
			// catch checks that the filter removed the role on the way out.
			filter.doFilter(request, new MockHttpServletResponse(), chain);
		} catch (IllegalStateException expected) {
		}
		assertFalse(hasRole("LOCAL"));
	}

	@Test
	public void refererRequiredMethodsNeedARequestFromThisServer() throws Exception {
		// The proxy applies the aspect's before advice to each call of the @RefererRequired export
		// method, so the check sees whatever authentication the thread holds at call time.
		AspectJProxyFactory factory = new AspectJProxyFactory(new Reports());
		factory.addAspect(new AutorefererAspect());
		final Reports reports = factory.getProxy();

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/report");
		request.setContextPath("/app");
		// A Referer on the same host under the /app context path is what the test expects
		// AutoreferredFilter to accept, granting AUTOREFERRED for the chain.
		request.addHeader(AutoreferredFilter.REFERRER_HEADER, "http://localhost/app/process");
		RoleProbe chain = new RoleProbe(AutoreferredFilter.AUTOREFERRED);
		// A one-element array lets the anonymous Runnable hand its result back, since it may only
		// capture final locals.
		final String[] result = new String[1];
		chain.during = new Runnable() {
			@Override
			public void run() {
				result[0] = reports.export();
			}
		};
		new AutoreferredFilter().doFilter(request, new MockHttpServletResponse(), chain);
		assertEquals("exported", result[0]);

		try {
			// Outside the chain the user holds no AUTOREFERRED authority, so the aspect throws
			// before export runs; reaching the next line means the check let the call through.
			reports.export();
			throw new AssertionError("called without referer");
		} catch (AccessDeniedException expected) {
		}
	}

	@Test
	public void ipProcessingFilterForbidsOtherAddresses() throws Exception {
		LinkedHashMap<RequestMatcher, Collection<ConfigAttribute>> map = new LinkedHashMap<>();
		map.put(new AntPathRequestMatcher("/admin/**"), SecurityConfig.createList("127.0.0.1 or 10.0.0.0/8"));
		IpProcessingFilter filter = new IpProcessingFilter();
		filter.setSecurityMetadataSource(new DefaultFilterInvocationSecurityMetadataSource(map));
		filter.afterPropertiesSet();

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/logs");
		// The servlet path is set because the mock does not derive it from the URI, and the Ant
		// matcher reads it.
		request.setServletPath("/admin/logs");
		request.setRemoteAddr("10.9.9.9");
		MockFilterChain allowed = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), allowed);
		// An allowed address reaches the chain with the same request object.
		assertEquals(request, allowed.getRequest());

		request.setRemoteAddr("80.1.1.1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain refused = new MockFilterChain();
		filter.doFilter(request, response, refused);
		assertEquals(HttpServletResponse.SC_FORBIDDEN, response.getStatus());
		// A refused address gets 403 and the chain is never invoked, so it has recorded no
		// request.
		assertEquals(null, refused.getRequest());
	}

	@Test
	public void loginAttemptsBeyondTheMaximumAreRefused() throws Exception {
		MaxAuthenticationAttemptsFilter filter = new MaxAuthenticationAttemptsFilter();
		filter.setMaxAttempts(2);
		MockHttpServletRequest login = new MockHttpServletRequest("POST", "/j_spring_security_check");
		login.setServletPath("/j_spring_security_check");
		int passed = 0;
		try {
			// The same login request is sent up to ten times; passed counts the calls that got
			// through before the filter threw, and it stays 10 if the filter never throws.
			for (; passed < 10; passed++) {
				filter.doFilter(login, new MockHttpServletResponse(), new MockFilterChain());
			}
		} catch (SessionAuthenticationException expected) {
		}
		// With a maximum of 2, at least two attempts must pass and one before the tenth must be
		// refused; the test leaves the exact cut-off open.
		assertTrue(passed >= 2 && passed < 10);
		// other requests are not counted
		filter.doFilter(new MockHttpServletRequest("GET", "/dashboard"), new MockHttpServletResponse(), new MockFilterChain());
	}
}
