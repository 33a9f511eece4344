package com.lordetia.corp.libs.util.servlet;

import javax.servlet.http.HttpServletRequest;

public final class ServletUtils {

	/**
	 * scheme://host:port/context/, ending in a slash.
	 */
	public static String getBasePath(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ getContextPath(request) + "/";
	}

	public static String getContextPath(HttpServletRequest request) {
		return request.getContextPath();
	}

	private ServletUtils() {
	}
}
