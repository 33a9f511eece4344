/*
 * Tests template rendering through VelocityUtils with a plain parameter map, and ServletBridgeTool
 * reading a mock servlet request. The second test sets a thread-bound locale and resets it in a
 * finally block, so nothing leaks into later tests run on the same thread.
 */
package com.lordetia.corp.libs.util.velocity;

import static org.junit.Assert.assertEquals;

import com.lordetia.corp.libs.util.velocity.tools.CollectionTool;
import com.lordetia.corp.libs.util.velocity.tools.ServletBridgeTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.ViewToolContext;
import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class VelocityUtilsTest {

	@Test
	public void rendersInlineAndClasspathTemplatesWithTheCollectionTool() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", "world");
		parameters.put("items", Arrays.asList(TimeUnit.SECONDS, TimeUnit.DAYS));
		// The tool object is passed as an ordinary parameter under the name "collection", so the
		// template reaches it as $collection.
		parameters.put("collection", new CollectionTool());
		// eval renders template text given inline; run, at the next line, takes a template name
		// instead, and its expected output ends with a newline.
		assertEquals("Hi world", VelocityUtils.eval("Hi $name", parameters));
		assertEquals("Hello world: SECONDS (seconds) / DAYS (days)\n", VelocityUtils.run("greeting", parameters));
	}

	@Test
	public void servletBridgeToolServesTheRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page");
		request.setServerName("example.org");
		request.setServerPort(8080);
		request.setContextPath("/app");
		ServletBridgeTool tool = new ServletBridgeTool();
		// The tool is configured from a map whose "velocityContext" entry is a ViewToolContext
		// wrapping the mock request, response and servlet context.
		tool.configure(Collections.<String, Object>singletonMap("velocityContext",
				new ViewToolContext(new VelocityEngine(), request, new MockHttpServletResponse(), new MockServletContext())));
		LocaleContextHolder.setLocale(new Locale("es", "ES"));
		try {
			// The base path is built from the scheme, host, port and context path, plus a trailing
			// slash. The rest of the request URI, "/page", is left out.
			assertEquals("http://example.org:8080/app/", tool.getBasePath());
			// The expected value shows the current locale, es_ES, set between the two arguments
			// with its first letter in upper case.
			assertEquals("titleEs_ESKey", tool.concatLocale("title", "Key"));
		} finally {
			LocaleContextHolder.resetLocaleContext();
		}
	}
}
