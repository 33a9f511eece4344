/*
 * Plays a browser against a running server for the tests. Every request goes through request(),
 * which sends the cookies held in one CookieManager, stores the ones each answer sets, and follows
 * redirects before wrapping the final status, URL and body in a Page. get, post and signIn make
 * plain page requests. au posts a ZK event to /zkau for the desktop id scraped from an earlier
 * Page, numbering those calls with a counter that request() sends as ZK-SID. forgetSession removes
 * only JSESSIONID, so any other cookie is still sent afterwards.
 */
package com.lordetia.corp.projects.optimus.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A browser for the tests: follows redirects and keeps cookies.
 */
class ZkClient {

	static class Page {
		final int status;
		final String url;
		final String body;

		Page(int status, String url, String body) {
			this.status = status;
			this.url = url;
			this.body = body;
		}

		/**
		 * Whether a component with this id was rendered.
		 */
		boolean has(String id) {
			return body.contains("id:'" + id + "'");
		}

		String desktop() {
			// Takes the text between the first "dt:'" and the next quote, so a body holding
			// "dt:'z_abc'," gives "z_abc"; a body without that marker throws
			// ArrayIndexOutOfBoundsException.
			return body.split("dt:'")[1].split("'")[0];
		}
	}

	/**
	 * The uuid of the last widget of that type rendered before the text (an id or a label).
	 */
	static String uuid(String rendered, String widget, String before) {
		String spec = "['" + widget + "','";
		// Searches backward from where the text first appears, so the nearest preceding widget
		// spec wins: for "['Button','x7',{label:'Save'}]" with widget "Button" and text "Save",
		// the spec is found at 0 and the uuid read up to the next quote is "x7".
		int at = rendered.lastIndexOf(spec, rendered.indexOf(before));
		return rendered.substring(at + spec.length()).split("'")[0];
	}

	/**
	 * Sends an event of the page's desktop to the server, as ZK's client does; gives the answer.
	 */
	String au(Page page, String command, String uuid, String data) throws Exception {
		// Counted before the request, so the ZK-SID header set in request() carries the new
		// number: the first event is sent with 1.
		sequence++;
		return request(base + "/zkau", "dtid=" + page.desktop() + "&cmd_0=" + command + "&uuid_0=" + uuid + "&data_0="
				+ URLEncoder.encode(data, "UTF-8")).body;
	}

	private final String base;
	/** The number of the client's requests to the desktops, which ZK's client sends as ZK-SID. */
	private int sequence = 0;
	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	ZkClient(String base) {
		this.base = base;
	}

	Page get(String path) throws Exception {
		return request(base + path, null);
	}

	Page post(String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Names go in as they are and only values are URL-encoded, so post("/x", "q", "a b")
			// sends "q=a+b"; arguments must come in name, value pairs, since an odd count reads
			// past the end of the array.
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return request(base + path, form.toString());
	}

	Page signIn(String user, String password, boolean rememberMe) throws Exception {
		get("/login");
		return rememberMe ? post("/j_spring_security_check", "j_username", user, "j_password", password, "_spring_security_remember_me", "on")
				: post("/j_spring_security_check", "j_username", user, "j_password", password);
	}

	/**
	 * Drops the session cookie, as a browser closed and opened again.
	 */
	void forgetSession() {
		// Walks a copy, so removing from the store does not touch the list being iterated.
		for (HttpCookie cookie : new java.util.ArrayList<>(cookies.getCookieStore().getCookies())) {
			if (cookie.getName().equals("JSESSIONID")) {
				cookies.getCookieStore().remove(null, cookie);
			}
		}
	}

	private Page request(String url, String form) throws Exception {
		// Each pass is one HTTP exchange; a redirect continues the loop with the new URL, so ten
		// redirects in a row end in the exception below.
		for (int redirects = 0; redirects < 10; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are followed by hand so that the cookies each hop sets are stored and sent
			// to the next URL.
			connection.setInstanceFollowRedirects(false);
			URI uri = URI.create(url);
			StringBuilder cookieHeader = new StringBuilder();
			for (HttpCookie cookie : cookies.getCookieStore().get(uri)) {
				cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
			}
			if (cookieHeader.length() > 0) {
				connection.setRequestProperty("Cookie", cookieHeader.toString());
			}
			if (url.endsWith("/zkau")) {
				connection.setRequestProperty("ZK-SID", String.valueOf(sequence));
			}
			if (form != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			// Stores the answer's cookies before any redirect is followed, so the next hop already
			// sends them.
			cookies.put(uri, connection.getHeaderFields());
			String location = connection.getHeaderField("Location");
			if (status / 100 == 3 && location != null) {
				// A relative Location resolves against the current URL, and a ";jsessionid=..."
				// path parameter is cut out so the session travels only in the cookie; dropping
				// the form makes the next hop a GET.
				url = uri.resolve(location.replaceAll(";jsessionid=[^?#]*", "")).toString();
				form = null;
				continue;
			}
			// Error statuses carry their body in the error stream, which can be null and then
			// gives an empty body.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// The URL is the last one fetched after redirects, so tests can check where a sign-in
			// ended.
			return new Page(status, url, body.toString("UTF-8"));
		}
		throw new IllegalStateException("Too many redirects from " + url);
	}
}
