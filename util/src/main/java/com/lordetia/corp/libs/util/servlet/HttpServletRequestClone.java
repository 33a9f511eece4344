/*
 * Copies the attributes, one value per header, the parameter map, the client address and host and
 * the request URI from a live request when it is constructed, and the overridden getters answer
 * from those copies. Any method not overridden here still goes through HttpServletRequestWrapper
 * to the wrapped request.
 */
package com.lordetia.corp.libs.util.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A snapshot of a request's attributes, headers, parameters and client address, which still
 * answers after the request has ended.
 */
public class HttpServletRequestClone extends HttpServletRequestWrapper {

	private final Map<String, Object> attributes = new HashMap<>();
	/**
	 * Only getHeader's value per name is stored, so a header sent several times keeps just its
	 * first value, and getHeaders is not overridden.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final Map<String, String[]> parameters;
	private final String remoteAddr;
	private final String remoteHost;
	private final String requestURI;

	public HttpServletRequestClone(HttpServletRequest request) {
		super(request);
		for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			attributes.put(name, request.getAttribute(name));
		}
		Enumeration<String> headerNames = request.getHeaderNames();
		// The servlet API lets a container return null from getHeaderNames, which leaves the
		// header map empty here.
		while (headerNames != null && headerNames.hasMoreElements()) {
			String name = headerNames.nextElement();
			headers.put(name, request.getHeader(name));
		}
		// A new map, so later changes to the request's map don't show here, though the String
		// arrays inside are the same objects.
		parameters = new LinkedHashMap<>(request.getParameterMap());
		remoteAddr = request.getRemoteAddr();
		remoteHost = request.getRemoteHost();
		requestURI = request.getRequestURI();
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public String getHeader(String name) {
		return headers.get(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headers.keySet());
	}

	@Override
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		// A name present with an empty array gives null, as an absent one does; {"q": ["a", "b"]}
		// gives "a".
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// The internal map itself is returned, so a caller that changes it changes what
		// getParameter and getParameterNames answer.
		return parameters;
	}

	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}

	@Override
	public String getRemoteHost() {
		return remoteHost;
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}
}
