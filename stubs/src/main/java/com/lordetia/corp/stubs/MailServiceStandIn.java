/*
 * Each send call builds a ReceivedMail, with the body bytes decoded as UTF-8 and a null attachment
 * array turned into an empty list, adds it to the synchronized list that getReceived returns, and
 * prints it; start publishes the endpoint through CXF, and stop relies on start having set the
 * server.
 */
package com.lordetia.corp.stubs;

import com.lordetia.corp.services.mailinator.api.MailSender;
import com.lordetia.corp.services.mailinator.api.transfers.Attachment;
import com.lordetia.corp.services.mailinator.api.transfers.MimeHeader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jws.WebService;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

/**
 * Stand-in for the mail web service: a MailSender endpoint published on localhost that keeps and
 * prints each mail it is given, and sends none.
 */
@WebService(endpointInterface = "com.lordetia.corp.services.mailinator.api.MailSender")
public class MailServiceStandIn implements MailSender {

	/**
	 * One mail as the service received it.
	 */
	public static class ReceivedMail {
		public final List<MimeHeader> headers;
		public final String subject;
		public final String body;
		public final List<Attachment> attachments;

		ReceivedMail(List<MimeHeader> headers, String subject, String body, List<Attachment> attachments) {
			this.headers = headers;
			this.subject = subject;
			this.body = body;
			this.attachments = attachments;
		}
	}

	private final List<ReceivedMail> received = Collections.synchronizedList(new ArrayList<ReceivedMail>());
	private final String address;
	private Server server;

	public MailServiceStandIn(int port) {
		address = "http://localhost:" + port + "/mail";
	}

	public MailServiceStandIn start() {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setServiceClass(MailSender.class);
		factory.setServiceBean(this);
		factory.setAddress(address);
		server = factory.create();
		return this;
	}

	@Override
	public void send(List<MimeHeader> headers, String subject, byte[] body, Attachment... attachments) {
		List<Attachment> files = attachments == null ? Collections.<Attachment>emptyList() : Arrays.asList(attachments);
		ReceivedMail mail = new ReceivedMail(headers, subject, new String(body, StandardCharsets.UTF_8), files);
		received.add(mail);
		StringBuilder text = new StringBuilder("Mail service stand-in received:\n");
		for (MimeHeader header : headers) {
			text.append(header.getMimeHeaderType()).append(": ").append(Arrays.toString(header.getValue())).append('\n');
		}
		text.append("Subject: ").append(subject).append('\n').append(mail.body).append('\n');
		for (Attachment attachment : files) {
			text.append("Attachment: ").append(attachment.getFileName()).append(" (").append(attachment.getContent().length).append(" bytes)\n");
		}
		System.out.println(text);
	}

	/**
	 * The URL the application's app.mail.host takes.
	 */
	public String getAddress() {
		return address;
	}

	public List<ReceivedMail> getReceived() {
		return received;
	}

	public void stop() {
		server.destroy();
	}
}
