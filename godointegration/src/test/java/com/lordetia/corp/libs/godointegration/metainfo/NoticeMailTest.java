/*
 * Checks the notice mails that MetaInfoConfig sends: startup, shutdown and traced exceptions
 * through SMTP; the same through a mail web service when the host is that service's address; SMTP
 * host parsing; and machine metrics after serialization. Each context-based test starts a mail
 * receiver and then builds a Spring context from a Properties bean with start. The test closes the
 * context before stopping the receiver, so the shutdown notice can still be delivered.
 */
package com.lordetia.corp.libs.godointegration.metainfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.godointegration.metainfo.impl.MetaInfoEventHandlerDispatcher;
import com.lordetia.corp.libs.util.serialization.SerializationUtils;
import com.lordetia.corp.libs.util.servlet.HttpServletRequestClone;
import com.lordetia.corp.libs.ws.config.WsConfig;
import com.lordetia.corp.services.mailinator.api.JavaMailSenderWS;
import com.lordetia.corp.stubs.MailServiceStandIn;
import com.lordetia.corp.stubs.MailServiceStandIn.ReceivedMail;
import com.lordetia.corp.stubs.SmtpStandIn;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;

public class NoticeMailTest {

	private AnnotationConfigApplicationContext context;

	private static int freePort() throws Exception {
		// Asks the system for an unused port and releases it at once, so the receiver can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private void start(String mailHost) {
		Properties properties = new Properties();
		properties.setProperty("app.name", "optimus");
		properties.setProperty("app.version", "1.0");
		properties.setProperty("app.mail.host", mailHost);
		properties.setProperty("app.metainfo.enabled", "true");
		// Positional format. The subject check below shows that %2$s is the application and %1$s
		// the event; %3$tF prints a date as year-month-day.
		properties.setProperty("app.metainfo.title", "[%2$s] %1$s at %3$tF");
		properties.setProperty("app.metainfo.mail.from", "optimus@example.org");
		// Two addresses separated by a semicolon, so each notice arrives as two messages, as the
		// counts below show.
		properties.setProperty("app.metainfo.mail.to", "ops@example.org; dev@example.org");
		context = new AnnotationConfigApplicationContext();
		// Registered before refresh so the configuration classes can read these properties while
		// the context starts.
		context.getBeanFactory().registerSingleton("properties", properties);
		context.register(MetaInfoConfig.class, WsConfig.class);
		context.refresh();
	}

	@After
	public void stop() {
		// Clears any authentication a test set, so it does not leak into the next test on this
		// thread.
		SecurityContextHolder.clearContext();
	}

	@Test
	public void startStopAndExceptionNoticesGoThroughSmtp() throws Exception {
		int port = freePort();
		SmtpStandIn smtp = new SmtpStandIn(port).start();
		try {
			start("smtp://localhost:" + port);
			// one message for each of the two recipients
			assertEquals(2, smtp.getReceivedMessages().length);
			assertTrue(smtp.getReceivedMessages()[0].getSubject().startsWith("[optimus] STARTUP at "));
			assertEquals("test", MetaInfoConfig.getActiveProfile());

			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/optimus/process");
			request.addHeader("User-Agent", "<browser>");
			request.setParameter("name", "nightly");
			SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", "admin"));
			// Traces an exception with a copy of the request and a user comment. Two more messages
			// arrive, one per recipient.
			context.getBean(MetaInfoEventHandlerDispatcher.class).traceException(new IllegalStateException("boom"),
					new HttpServletRequestClone(request), "It failed when I saved");
			assertEquals(4, smtp.getReceivedMessages().length);
			// mixed, then related, then the HTML text
			MimeMultipart mixed = (MimeMultipart) smtp.getReceivedMessages()[3].getContent();
			String body = (String) ((MimeMultipart) mixed.getBodyPart(0).getContent()).getBodyPart(0).getContent();
			// The body must contain the request path, the signed-in user, the HTML-escaped header
			// value, the parameters, the stack trace, the comment, an application row and a heap
			// figure.
			for (String expected : new String[] { "/optimus/process", "admin", "User-Agent", "&lt;browser&gt;", "name = nightly",
					"java.lang.IllegalStateException: boom", "It failed when I saved", "<td>AppName</td><td>optimus</td>",
					"Used heap memory" }) {
				assertTrue(expected + " in " + body, body.contains(expected));
			}

			// with no one signed in the exception is reported too
			SecurityContextHolder.clearContext();
			// A null comment with no authentication must still produce a notice.
			context.getBean(MetaInfoEventHandlerDispatcher.class).traceException(new IllegalStateException("anonymous"),
					new HttpServletRequestClone(request), null);
			assertEquals(6, smtp.getReceivedMessages().length);

			// Closing the context sends the shutdown notice as messages seven and eight.
			context.close();
			assertEquals(8, smtp.getReceivedMessages().length);
			assertTrue(smtp.getReceivedMessages()[7].getSubject().contains("SHUTDOWN"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void aMailServiceUrlSendsThroughTheWebService() throws Exception {
		MailServiceStandIn service = new MailServiceStandIn(freePort()).start();
		try {
			start(service.getAddress());
			JavaMailSender sender = context.getBean(JavaMailSender.class);
			// An address of the mail service makes the configuration choose the web-service
			// sender.
			assertTrue(sender instanceof JavaMailSenderWS);
			assertTrue(service.getReceived().get(0).subject.contains("STARTUP"));

			MimeMessage message = sender.createMimeMessage();
			// Multipart mode is needed for addAttachment, and UTF-8 for the encoded text.
			MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
			helper.setFrom("optimus@example.org");
			helper.setTo(new String[] { "a@example.org", "b@example.org" });
			helper.setSubject("Report");
			helper.setText("Attached.");
			helper.addAttachment("report.csv", new ByteArrayResource("a;b\n".getBytes("UTF-8")));
			sender.send(message);

			// The last received mail is this report; the startup notice came before it.
			ReceivedMail mail = service.getReceived().get(service.getReceived().size() - 1);
			assertEquals("Report", mail.subject);
			assertEquals("Attached.", mail.body);
			// The header order the service records: the sender first, then all recipients
			// together.
			assertArrayEquals(new String[] { "optimus@example.org" }, mail.headers.get(0).getValue());
			assertArrayEquals(new String[] { "a@example.org", "b@example.org" }, mail.headers.get(1).getValue());
			assertEquals("report.csv", mail.attachments.get(0).getFileName());
			assertEquals("a;b\n", new String(mail.attachments.get(0).getContent(), "UTF-8"));
			context.close();
		} finally {
			service.stop();
		}
	}

	@Test
	public void anSmtpHostWithAHyphenIsSentToDirectly() {
		Properties properties = new Properties();
		properties.setProperty("app.mail.host", "smtp://mail-relay.example.org:2525");
		MetaInfoConfig config = new MetaInfoConfig();
		// No context here. The properties field is set by reflection, so only javaMailSender runs.
		ReflectionTestUtils.setField(config, "properties", properties);
		JavaMailSenderImpl sender = (JavaMailSenderImpl) config.javaMailSender(null);
		// The whole host name, hyphen included, and the port after the colon must both survive
		// parsing.
		assertEquals("mail-relay.example.org", sender.getHost());
		assertEquals(2525, sender.getPort());
	}

	@Test
	public void aDeserializedMetaInfoBeanStillReadsTheMachine() {
		// Round-trips a fresh bean through serialization. The machine metrics must still read as
		// positive.
		MetaInfoBean bean = (MetaInfoBean) SerializationUtils.deserialize(SerializationUtils.serialize(new MetaInfoBean()));
		assertTrue(bean.getHeapMemoryUsed() > 0 && bean.getAvailableProcessors() > 0 && bean.getThreadCount() > 0);
	}
}
