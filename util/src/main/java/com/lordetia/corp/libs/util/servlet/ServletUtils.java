package com.lordetia.corp.libs.util.servlet;

import javax.servlet.http.HttpServletRequest;

public final class ServletUtils {

	/**
	 * scheme://host:port/context/, ending in a slash; the scheme's default port is left out, as
	 * browsers leave it out of their referer.
	 */
	public static String getBasePath(HttpServletRequest request) {
		int port = request.getServerPort();
		boolean defaultPort = port == ("https".equals(request.getScheme()) ? 443 : 80);
		return request.getScheme() + "://" + request.getServerName() + (defaultPort ? "" : ":" + port)
				+ getContextPath(request) + "/";
	}

	public static String getContextPath(HttpServletRequest request) {
		return request.getContextPath();
	}

	private ServletUtils() {
	}
}
