/*
 * Sends HTML email reports for application events and exceptions. Each trace method checks the
 * app.metainfo.enabled property and formats a subject from the app.metainfo.title pattern. It then
 * fills a Velocity template with application and JVM data, plus request and stack trace data for
 * exceptions, and hands the message to the JavaMailSender. All settings are read from the
 * Properties given to the constructor, and any failure inside a trace method is logged rather than
 * thrown to the caller.
 */
package com.lordetia.corp.libs.godointegration.metainfo.impl;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoConfig;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoEventHandler;
import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoUtils;
import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.MimeHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class MetainfoEventHandlerMail implements MetaInfoEventHandler,
		Serializable {

	private static final Logger log = LoggerFactory
			.getLogger(MetainfoEventHandlerMail.class);

	private static final long serialVersionUID = -3056128589166024521L;

	private Properties properties;
	private MetaInfoBean metaInfoBean;
	private JavaMailSender mailSender;

	public MetainfoEventHandlerMail(MetaInfoBean metaInfoBean,
			Properties properties, JavaMailSender mailSender) {
		this.metaInfoBean = metaInfoBean;
		this.properties = properties;
		this.mailSender = mailSender;
	}

	@Override
	public void traceEvent(Event event) {
		try {
			String metaInfoEnabled = p("app.metainfo.enabled");
			// Unset property only enables mails outside the "runnable" profile
			if ((MetaInfoConfig.getActiveProfile().equals("runnable") || metaInfoEnabled != null)
					&& !"true".equals(metaInfoEnabled)) {
				return;
			}

			// The title pattern receives the event, application name and current date as its three
			// arguments in that order; a missing title property makes String.format throw, which
			// the catch below logs.
			String subject = String.format(p("app.metainfo.title"),
					event.toString(), metaInfoBean.getAppName(), Calendar
							.getInstance().getTime());
			final String body = writeBody(event, null, null, null);
			sendMail(body, subject);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void traceException(Throwable throwable,
			HttpServletRequest request, String reportMessage) {
		try {
			String metaInfoEnabled = p("app.metainfo.enabled");
			// Unlike traceEvent, the active profile is not consulted here: an unset property sends
			// the mail, and only a value other than "true", such as "false", suppresses it.
			if (metaInfoEnabled != null && !metaInfoEnabled.equals("true")) {
				return;
			}

			String subject = String.format(p("app.metainfo.title"),
					MetaInfoEventHandler.Event.EXCEPTION,
					metaInfoBean.getAppName(), Calendar.getInstance().getTime());
			final String body = writeBody(Event.EXCEPTION, throwable, request,
					reportMessage);
			sendMail(body, subject);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void sendMail(final String body, String subject)
			throws MessagingException {
		try {
			MimeMessage message = mailSender.createMimeMessage();

			MimeMessageHelper helper = new MimeMessageHelper(message, true,
					"UTF-8");
			helper.setFrom(p("app.metainfo.mail.from"));
			// Recipients are split on commas or semicolons, so "a,b;c" yields three addresses.
			helper.setTo(p("app.metainfo.mail.to").split(",|;"));

			helper.setSubject(subject);
			helper.setText(body, true);

			mailSender.send(message);
		} catch (MessagingException e) {
			log.error("Error sendimg email", e);
			// Rethrown after logging, so the calling trace method's catch logs the same failure a
			// second time.
			throw e;
		}
	}

	private String writeBody(Event event, final Throwable throwable,
			final HttpServletRequest request, final String reportMessage) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("metaInfoBean", metaInfoBean);
		parameters.put("evento", event.toString());
		parameters.put("currentTime", Calendar.getInstance().getTime());

		parameters.put("propiedadesAplicacion",
				MetaInfoUtils.getMetaInfoSummary(metaInfoBean));

		// The memory list is extended in place with CPU and thread entries, so it must accept
		// additions.
		List<MetaInfoUtils.MetaInfoProperty> propiedadesJVM = MetaInfoUtils
				.getMemoryInformation(metaInfoBean);
		propiedadesJVM.addAll(MetaInfoUtils.getCPUInformation(metaInfoBean));
		propiedadesJVM.addAll(MetaInfoUtils
				.getThreadsInformation(metaInfoBean));
		parameters.put("propiedadesJVM", propiedadesJVM);

		// Request data is read only for EXCEPTION events. A null request throws here and ends up
		// as a logged error with no mail sent; with no authentication the user is left out.
		if (event.equals(MetaInfoEventHandler.Event.EXCEPTION)) {

			parameters.put("request", request);
			parameters.put("headers", getMimeHeaders(request));
			parameters.put("parameters", getParameters(request));
			parameters.put("clientIP", request.getRemoteAddr());
			parameters.put("clientHostname", request.getRemoteHost());
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			parameters.put("clientUsername", authentication == null ? null : authentication.getName());
			parameters.put("exception", getStackTraceAsString(throwable));
			parameters.put("reportMessage", reportMessage);

		}

		// Renders the template named plantillaEmail with this map; the map keys, such as evento
		// and propiedadesJVM, are the names available to the template.
		return VelocityUtils.run("plantillaEmail", parameters);

	}

	private String getStackTraceAsString(final Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		final StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		// Escaping comes before the newline replacement; the other order would turn each inserted
		// <br/> into &lt;br/&gt; and show literal tags in the mail.
		return escapeHtml(sw.toString()).replaceAll("\n", "<br/>");
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged; for
	 * example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns null.
	 */
	private static String escapeHtml(final String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (final char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private List<MimeHeader> getMimeHeaders(final HttpServletRequest request) {
		final Enumeration<?> e = request.getHeaderNames();
		// The servlet API lets a container return null for header names, in which case no header
		// list is passed to the template.
		if (e == null) {
			return null;
		}
		final List<MimeHeader> headers = new ArrayList<MimeHeader>();
		String name = null;
		while (e.hasMoreElements()) {
			name = (String) e.nextElement();
			// getHeader returns only the first value of a repeated header.
			headers.add(new MimeHeader(escapeHtml(name),
					escapeHtml(request.getHeader(name))));
		}
		return headers;
	}

	private List<String> getParameters(final HttpServletRequest request) {
		final List<String> params = new ArrayList<String>();
		final Enumeration<?> parameters = request.getParameterNames();
		while (parameters.hasMoreElements()) {
			final String parameter = (String) parameters.nextElement();
			// Each entry reads "name = value" followed by the platform line separator;
			// getParameter gives only the first value of a multi-valued parameter.
			params.add(String.format("%s = %s%n", escapeHtml(parameter),
					escapeHtml(request.getParameter(parameter))));
		}
		return params;
	}

	/**
	 * Returns null for a missing key; callers either test for null or fail inside their try block.
	 */
	private String p(String key) {
		return properties.getProperty(key);
	}

}
