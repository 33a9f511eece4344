package com.lordetia.corp.libs.spring.security.filter;

import com.lordetia.corp.libs.util.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Filtro para indicar de manera automática el rol {@link #AUTOREFERRED AUTOREFERRED} si la URL origen es el mismo servidor.<br>
 * 
 * Utilizar el método {@link #setRole(String)} para asignar otro rol diferente al valor de {@link #AUTOREFERRED}.
 */
public class AutoreferredFilter extends AddRoleFilter {

	public static final String REFERRER_HEADER = "referer";

	public static final String AUTOREFERRED = "AUTOREFERRED";

	private String role = AUTOREFERRED;

	@Override
	public boolean checkAddRole (final HttpServletRequest request) {
		final String basePath = ServletUtils.getBasePath (request);

		final String referrer = request.getHeader (REFERRER_HEADER);

		// A missing referer never gets the role. Any referer that starts with this server's base
		// path gets it.
		return referrer != null && referrer.startsWith (basePath);
	}

	@Override
	public String getRole () {
		return role;
	}

	public void setRole (final String role) {
		this.role = role;
	}
}
