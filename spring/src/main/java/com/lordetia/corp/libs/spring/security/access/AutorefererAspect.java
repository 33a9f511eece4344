package com.lordetia.corp.libs.spring.security.access;

import com.lordetia.corp.libs.spring.security.filter.AutoreferredFilter;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Refuses a call to a {@link RefererRequired} method unless the request came from this same server,
 * as the role that {@link AutoreferredFilter} grants tells.
 */
@Aspect
public class AutorefererAspect {

	private String role = AutoreferredFilter.AUTOREFERRED;

	/**
	 * Runs before every method annotated with RefererRequired.
	 */
	@Before ("@annotation(com.lordetia.corp.libs.spring.security.access.RefererRequired)")
	public void checkReferer () {
		final Authentication auth = SecurityContextHolder.getContext ().getAuthentication ();
		// A missing authentication is refused as well. The authority must equal the role exactly,
		// so a role changed with setRole on the filter must be set here too.
		if (auth == null || !auth.getAuthorities ().contains (new SimpleGrantedAuthority (role))) {
			throw new AccessDeniedException ("The request must come from this server");
		}
	}

	public void setRole (final String role) {
		this.role = role;
	}
}
