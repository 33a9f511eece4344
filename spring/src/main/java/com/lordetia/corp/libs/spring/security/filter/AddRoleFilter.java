/*
 * Grants a role to the current authentication for one request only. doFilter asks checkAddRole
 * whether to grant it, adds getRole through addRole, runs the rest of the chain, and removes the
 * role again in a finally block if this filter added it. Roles change by copying the authorities
 * and replacing the whole token in the SecurityContextHolder.
 */
package com.lordetia.corp.libs.spring.security.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

public abstract class AddRoleFilter extends GenericFilterBean {

	@Override
	public void doFilter (final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) req;

		// Records whether the role was new, so a role the user already held is never stripped in
		// the finally block.
		boolean added = false;
		if (checkAddRole (request)) {
			added = addRole (getRole ());
		}

		try {
			chain.doFilter (req, res);
		} finally {
			if (added) {
				// getRole is called a second time here, so it must return the same value it
				// returned before the chain ran.
				removeRole (getRole ());
			}
		}
	}

	protected boolean addRole (final String role) {
		final List<GrantedAuthority> authorities = getAuthorities ();
		if (authorities.contains (new SimpleGrantedAuthority (role))) {
			return false;
		}
		authorities.add (new SimpleGrantedAuthority (role));
		setAuthorities (authorities);
		return true;
	}

	protected void removeRole (final String role) {
		final List<GrantedAuthority> authorities = getAuthorities ();
		authorities.remove (new SimpleGrantedAuthority (role));
		setAuthorities (authorities);
	}

	protected List<GrantedAuthority> getAuthorities () {
		final Authentication auth = SecurityContextHolder.getContext ().getAuthentication ();
		final Collection<? extends GrantedAuthority> unmodifiableAuthorities = auth.getAuthorities ();
		// Needs an authentication in the context; the copy is taken because the token's own
		// authority collection may be unmodifiable.
		return new ArrayList<> (unmodifiableAuthorities);
	}

	protected void setAuthorities (final List<GrantedAuthority> authorities) {
		// Rebuild authentication token
		final Authentication auth = SecurityContextHolder.getContext ().getAuthentication ();
		// Only username/password tokens are rebuilt; for any other token type the context is left
		// unchanged.
		if (auth instanceof UsernamePasswordAuthenticationToken) {
			final UsernamePasswordAuthenticationToken newAuth = new UsernamePasswordAuthenticationToken (auth.getPrincipal (), auth.getCredentials (),
				authorities);
			SecurityContextHolder.getContext ().setAuthentication (newAuth);
		}
	}

	protected abstract String getRole ();

	protected abstract boolean checkAddRole (final HttpServletRequest request);
}
