/*
 * Runs the LDAP directory path end to end against an LdapStandIn directory: sign-in through
 * GodoUserDetailsAuthenticationProvider, lookup through ProxyUserDetailsService, and remember-me
 * through GodoRememberMeService. One directory and one LdapUserDetailsService are started once for
 * the class and shared by every test. Each test builds its own provider or service on top of them.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;
import com.lordetia.corp.stubs.LdapStandIn;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

public class DirectorySignInTest {

	private static LdapStandIn ldap;
	private static GodoUserDetailsService directory;
	/**
	 * Shared by every sign-in. Its application name, set in startDirectory, is the application
	 * every request asks the directory about.
	 */
	private static final MetaInfoBean metaInfoBean = new MetaInfoBean();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startDirectory() throws Exception {
		ldap = new LdapStandIn(0).start();
		// as SecurityConfig builds it for an ldap: URL
		DefaultSpringSecurityContextSource context = new DefaultSpringSecurityContextSource(ldap.getUrl());
		// Searches bind as a reader account. afterPropertiesSet completes the context source's
		// setup before the LdapTemplate uses it.
		context.setUserDn("cn=reader,o=CORP");
		context.setPassword("reader");
		context.afterPropertiesSet();
		LdapUserDetailsService service = new LdapUserDetailsService();
		service.setContext(context);
		directory = service;
		metaInfoBean.setAppName("optimus");
	}

	@AfterClass
	public static void stopDirectory() {
		ldap.stop();
	}

	/**
	 * A fresh provider for each call, wired to the shared directory, mirrors one sign-in request.
	 */
	private static Authentication signIn(String user, String password) {
		GodoUserDetailsAuthenticationProvider provider = new GodoUserDetailsAuthenticationProvider(metaInfoBean);
		provider.setGodoUserDetailsService(directory);
		return provider.authenticate(new UsernamePasswordAuthenticationToken(user, password));
	}

	private static Set<String> roles(Authentication authentication) {
		// A TreeSet makes the comparison independent of authority order and of duplicates.
		Set<String> roles = new TreeSet<>();
		for (GrantedAuthority authority : authentication.getAuthorities()) {
			roles.add(authority.getAuthority());
		}
		return roles;
	}

	@Test
	public void goodPasswordSignsInWithTheApplicationsRolesOnly() {
		Authentication admin = signIn("admin", "admin");
		assertEquals("admin", admin.getName());
		// Only the four groups of this application should appear. user signs in successfully but
		// holds none of them, so its set is empty.
		assertEquals(new TreeSet<>(java.util.Arrays.asList("GGC_VIEW_ACCESS_PANEL", "GGC_VIEW_ACCESS_PANEL_DATABASE",
				"GGC_VIEW_ACCESS_PANEL_LOGS", "GGC_VIEW_ACCESS_PANEL_MONITORING")), roles(admin));
		assertTrue(roles(signIn("user", "user")).isEmpty());
	}

	@Test
	public void badPasswordUnknownUserAndUserWithoutAccessAreRefused() {
		// The three cases are a wrong password, an unknown user and a user without access. Each
		// must surface as BadCredentialsException wrapping the directory's CredentialsException.
		for (String[] credentials : new String[][] { { "admin", "wrong" }, { "nobody", "nobody" }, { "outsider", "outsider" } }) {
			try {
				signIn(credentials[0], credentials[1]);
				// Reached only if a sign-in succeeded. The catch below handles only
				// BadCredentialsException, so this AssertionError fails the test.
				throw new AssertionError(credentials[0] + " signed in");
			} catch (BadCredentialsException expected) {
				assertTrue(expected.getCause() instanceof CredentialsException);
			}
		}
	}

	@Test
	public void switchUserLoadsAUserByName() {
		// The MAAT name and tagging flag play no part in loading a user, so null is enough.
		ProxyUserDetailsService service = new ProxyUserDetailsService(directory, "optimus", null, null);
		assertEquals(4, service.loadUserByUsername("admin").getAuthorities().size());
		try {
			service.loadUserByUsername("nobody");
			throw new AssertionError("unknown user loaded");
		} catch (UsernameNotFoundException expected) {
		}
	}

	@Test
	public void rememberMeSignsInAgainFromTheStoredToken() {
		// The remember subfolder does not exist yet, so saving the token must create it.
		File tokens = new File(folder.getRoot(), "remember/tokens.properties");
		GodoRememberMeService rememberMe = new GodoRememberMeService("optimus", directory, metaInfoBean);
		rememberMe.setPersistentFile(new FileSystemResource(tokens));

		MockHttpServletRequest login = new MockHttpServletRequest("POST", "/j_spring_security_check");
		// Asks the superclass to remember this login, as a checkbox on the login form would.
		login.setParameter("_spring_security_remember_me", "true");
		MockHttpServletResponse response = new MockHttpServletResponse();
		rememberMe.loginSuccess(login, response, signIn("admin", "admin"));
		Cookie cookie = response.getCookie("SPRING_SECURITY_REMEMBER_ME_COOKIE");
		assertNotNull(cookie);
		// A non-empty file shows that the token reached disk and was not kept only in memory.
		assertTrue(tokens.length() > 0);

		// a new service, as after a restart, reads the same file
		GodoRememberMeService restarted = new GodoRememberMeService("optimus", directory, metaInfoBean);
		restarted.setPersistentFile(new FileSystemResource(tokens));
		MockHttpServletRequest later = new MockHttpServletRequest("GET", "/dashboard");
		later.setCookies(cookie);
		// autoLogin reads the cookie, looks up its series in the file, and reloads admin from the
		// directory with its four roles.
		Authentication again = restarted.autoLogin(later, new MockHttpServletResponse());
		assertEquals("admin", again.getName());
		assertEquals(4, again.getAuthorities().size());
	}
}
