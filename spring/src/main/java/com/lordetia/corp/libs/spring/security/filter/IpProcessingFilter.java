/*
 * Restricts requests by client IP using attributes from a FilterInvocationSecurityMetadataSource.
 * afterPropertiesSet checks at startup that every configured attribute parses, and doFilter looks
 * up the attributes for each request and hands them to decide, which sends 403 unless some IP
 * pattern matches. One attribute may hold several patterns joined by "or", and the word "none" is
 * accepted but never matches.
 */
package com.lordetia.corp.libs.spring.security.filter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.IpAddressMatcher;
import org.springframework.util.Assert;
import org.springframework.web.filter.GenericFilterBean;

public class IpProcessingFilter extends GenericFilterBean {

	private static final Logger log = LoggerFactory.getLogger (IpProcessingFilter.class);


	private FilterInvocationSecurityMetadataSource securityMetadataSource;

	public void afterPropertiesSet () {
		Assert.notNull (securityMetadataSource, "securityMetadataSource must be specified");

		// Validate configuration attributes
		Collection<ConfigAttribute> attrDefs = this.securityMetadataSource.getAllConfigAttributes ();

		// A null result only logs a warning, and startup continues without validation.
		if (attrDefs == null) {
			if (log.isWarnEnabled ()) {
				log.warn ("Could not validate configuration attributes as the "
					+ "FilterInvocationSecurityMetadataSource did not return any attributes");
			}
			return;
		}

		Set<ConfigAttribute> unsupportedAttributes = new HashSet<ConfigAttribute> ();

		for (ConfigAttribute attr : attrDefs) {
			if (!supports (attr)) {
				unsupportedAttributes.add (attr);
			}
		}

		if (unsupportedAttributes.size () == 0) {
			if (log.isInfoEnabled ()) {
				log.info ("Validated configuration attributes");
			}
		} else {
			// Any unparseable attribute aborts startup, and the message lists all bad attributes
			// at once.
			throw new IllegalArgumentException ("Unsupported configuration attributes: " + unsupportedAttributes);
		}

	}

	/**
	 * Method that is actually called by the filter chain. Rejects the request when its IP matches none of the configured
	 * attributes.
	 * 
	 * @param req the servlet request
	 * @param res the servlet response
	 * @param chain the filter chain
	 * 
	 * @throws IOException if the filter chain fails
	 * @throws ServletException if the filter chain fails
	 */
	public void doFilter (final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		FilterInvocation fi = new FilterInvocation (request, response, chain);



		Collection<ConfigAttribute> attr = securityMetadataSource.getAttributes (fi);

		// A null lookup means the URL is unrestricted and the chain simply continues. An empty
		// collection differs: decide finds nothing to match and rejects the request.
		if (attr != null) {

			if (log.isDebugEnabled ()) {
				log.debug ("Request: " + fi.toString () + "; ConfigAttributes: " + attr);
			}

			decide (fi, attr);

			/*
			 * the request has already been rejected
			 */
			if (fi.getResponse ().isCommitted ()) {
				// decide signals rejection only by committing the response through sendError;
				// returning here keeps the chain from running after a 403 was sent.
				return;
			}
		}

		chain.doFilter (request, response);
	}



	private boolean supports (ConfigAttribute attr) {
		try {
			// Each alternative must be non-blank and, unless it is "none", accepted by the
			// IpAddressMatcher constructor; an exception from that constructor marks the whole
			// attribute unsupported.
			for(String attribute:splitAttribute (attr.getAttribute ())) {
				if(StringUtils.isBlank (attribute))
					return false;
				
				if(!attribute.equalsIgnoreCase("none"))
					new IpAddressMatcher(attribute);
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void decide (FilterInvocation fi, Collection<ConfigAttribute> attrs) {
		try {
			for(ConfigAttribute attr:attrs) {
				for(String attribute:splitAttribute (attr.getAttribute ())) {
					// "none" alternatives are skipped, so an attribute made only of "none" blocks
					// every client.
					if(attribute.equalsIgnoreCase("none"))
						continue;
					else if (new IpAddressMatcher(attribute).matches (fi.getRequest ())) {
						return;
					}
				}
			}
			// Reached only when no alternative in any attribute matched the request's remote
			// address.
			fi.getHttpResponse ().sendError (HttpServletResponse.SC_FORBIDDEN, "Access Denied");
		} catch (IOException e) {
			e.printStackTrace ();
		}
		
	}
	
	private String[] splitAttribute (String attribute) {
		attribute = attribute.toLowerCase ();
		if(attribute.contains ("or"))
			return attribute.split ("\\s*or\\s*");
		return new String[] {attribute};
	}

	public void setSecurityMetadataSource (FilterInvocationSecurityMetadataSource newSource) {
		this.securityMetadataSource = newSource;
	}

	public FilterInvocationSecurityMetadataSource getSecurityMetadataSource () {
		return securityMetadataSource;
	}
}
