/*
 * Lets ZK's encoder chain encode the URI first, then swaps a leading servlet context path for the
 * one ServletUtils.getContextPath gives for the same request.
 */
package com.lordetia.corp.libs.springzk;

import com.lordetia.corp.libs.util.servlet.ServletUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.zkoss.web.servlet.http.Encodes;

public class ContextUrlEncoder implements Encodes.URLEncoder {
	
	public String encodeURL(ServletContext ctx, ServletRequest request, ServletResponse response, String uri, Encodes.URLEncoder chain) throws Exception {    
		String encodedUrl = chain.encodeURL(ctx, request, response, uri, chain);
		String zkContextPath = ((HttpServletRequest) request).getContextPath();
		// A null result is returned unchanged, and only a URL starting with the container's
		// context path is rewritten, once.
		if (encodedUrl != null && encodedUrl.startsWith(zkContextPath)) {
			encodedUrl = encodedUrl.replaceFirst(zkContextPath, ServletUtils.getContextPath((HttpServletRequest) request));
		}
		return encodedUrl;
	}
}
