/*
 * Adapts Spring's JavaMailSender contract to the MailSender web service. Every send overload ends
 * in send(MimeMessage), which flattens the message into a subject, a UTF-8 body, a list of
 * attachments and a list of address headers, then makes one mailSender.send call. Simple messages
 * and preparators are first written into a session-less DummyMimeMessage from createMimeMessage().
 * The array overloads send each element in turn, so an exception stops the remaining ones.
 * mailSender must be set through the constructor or setter before any send.
 */
package com.lordetia.corp.services.mailinator.api;

import com.lordetia.corp.services.mailinator.api.transfers.Attachment;
import com.lordetia.corp.services.mailinator.api.transfers.MimeHeader;
import com.lordetia.corp.services.mailinator.api.transfers.MimeHeader.MimeHeaderType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lombok.AllArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMailMessage;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * Implementation of JavaMailSender to help use MailSender webservice
 * 
 *
 */
@AllArgsConstructor
public class JavaMailSenderWS implements JavaMailSender {

	/**
	 * Web service proxy that receives every flattened message; all send paths reach it through the
	 * single call in send(MimeMessage).
	 */
	@Setter
	private MailSender mailSender;

	public void send(SimpleMailMessage simpleMessage) throws MailException {

		// copyTo writes the simple message's fields into a blank DummyMimeMessage, so it goes
		// through the same MIME flattening as any other message.
		MimeMailMessage message = new MimeMailMessage(createMimeMessage());
		simpleMessage.copyTo(message);
		send(message.getMimeMessage());
	}

	public void send(SimpleMailMessage[] simpleMessages) throws MailException {

		for (SimpleMailMessage simpleMailMessage : simpleMessages) {

			send(simpleMailMessage);
		}

	}

	public MimeMessage createMimeMessage() {
		// Create a Dummy MimeMessage
		return new DummyMimeMessage();
	}

	@SneakyThrows
	public MimeMessage createMimeMessage(InputStream contentStream)
			throws MailException {
		return new DummyMimeMessage(contentStream);
	}

	@SneakyThrows({ UnsupportedEncodingException.class, MessagingException.class, IOException.class })
	public void send(MimeMessage mimeMessage) throws MailException {

		// get the subject
		String subject = mimeMessage.getSubject();

		// get the content
		Object content = mimeMessage.getContent();

		// The body starts empty so text parts can be appended in order; a multipart holding only
		// attachments is sent with an empty body.
		String body = "";

		List<Attachment> attachments = new LinkedList<>();

		// Plain text content becomes the whole body, a multipart is walked part by part, and any
		// other content type is rejected.
		if (content instanceof String) {

			body = (String) content;

		} else if (content instanceof MimeMultipart) {

			MimeMultipart mimeMultipart = ((MimeMultipart) mimeMessage.getContent());

			for (int i = 0; i < mimeMultipart.getCount(); i++) {

				BodyPart bodyPart = mimeMultipart.getBodyPart(i);

				// Parts that are not MimeBodyPart are skipped without error.
				if (bodyPart instanceof MimeBodyPart) {

					DataHandler dataHandler = bodyPart.getDataHandler();
					
					// The empty default keeps contains() below from failing when the part has no
					// DataHandler.
					String contentType = "";
					
					if (dataHandler != null) {
						contentType = dataHandler.getContentType();
					} 
					
					// Calendar parts are treated as attachments even when their disposition is not
					// "attachment".
					boolean isICal = contentType.contains("text/calendar");
					
					//Check if is attachment!					
					if ("attachment".equals(bodyPart.getDisposition()) || isICal) {

						InputStream is = new BufferedInputStream(bodyPart.getInputStream());

						// The part's stream is read fully into memory. Calendar parts get the
						// fixed name invite.ics and keep their content type; other attachments use
						// the part's file name and a null content type.
						attachments.add(new Attachment((
								isICal ?  "invite.ics" : bodyPart.getFileName()),
								IOUtils.toByteArray(is), isICal ? bodyPart.getDataHandler()
										.getContentType() : null));

					} else {
					
						Object internalContent = mimeMultipart.getBodyPart(i)
								.getContent();
						
						// For a nested multipart, such as one holding text and HTML alternatives,
						// only its first sub-part is appended, and its content is cast to String.
						if (internalContent instanceof MimeMultipart) {
		
							body += (String) ((MimeMultipart) internalContent)
									.getBodyPart(0).getDataHandler()
									.getContent();
							
						} else if (internalContent instanceof String) {
		
							body += (String) internalContent;
							
						} else {
		
							// An inline part whose content is neither a String nor a multipart
							// aborts the whole send.
							throw new IllegalArgumentException("The type "
									+ internalContent.getClass()
									+ " is not suported by JavaMailSenderWS internalContent yet. Please contact to Development Department of Northwind Media to implement this necessity!");
		
						}
					}
					
				}

			}

		} else {

			throw new IllegalArgumentException("The type "
					+ content.getClass()
					+ " is not suported by JavaMailSenderWS yet. Please contact to Development Department of Northwind Media to implement this necessity!");

		}

		// The body is encoded as UTF-8 whatever charset the message declared; the attachment list
		// becomes the varargs array, empty when there are none.
		mailSender.send(prepareHeaders(mimeMessage), subject, body.getBytes("UTF-8"),
				attachments.toArray(new Attachment[attachments.size()]));

	}

	public void send(MimeMessage[] mimeMessages) throws MailException {

		for (MimeMessage mimeMessage : mimeMessages) {

			send(mimeMessage);
		}

	}

	@SneakyThrows
	public void send(MimeMessagePreparator mimeMessagePreparator)
			throws MailException {

		// The preparator fills a fresh blank message, which is then flattened like any other.
		MimeMessage mimeMessage = createMimeMessage();
		mimeMessagePreparator.prepare(mimeMessage);

		send(mimeMessage);

	}

	public void send(MimeMessagePreparator[] mimeMessagePreparators)
			throws MailException {

		for (MimeMessagePreparator mimeMessagePreparator : mimeMessagePreparators) {

			send(mimeMessagePreparator);
		}

	}

	/**
	 * Private operation to prepare headers
	 * 
	 * @param mimeMessage
	 * @return List<MimeHeader>
	 * @throws MessagingException
	 */
	private List<MimeHeader> prepareHeaders(MimeMessage mimeMessage)
			throws MessagingException {

		// getHeader returns null for an absent header: From and To must be present, while
		// Reply-To, Cc and Bcc are optional.
		String[] senders = mimeMessage.getHeader(MimeHeaderType.FROM
				.toString());

		String[] receivers = mimeMessage.getHeader(MimeHeaderType.TO.toString());

		String[] replyTos = mimeMessage
				.getHeader(MimeHeaderType.REPLYTO.toString());

		String[] ccs = mimeMessage.getHeader(MimeHeaderType.CC.toString());

		String[] bccs = mimeMessage.getHeader(MimeHeaderType.BCC.toString());

		List<MimeHeader> headers = new LinkedList<>();

		// Check senders
		if (senders == null) {

			throw new IllegalArgumentException(
					"To send mail it musts have sender");

		}

		List<String> totalSenders = new LinkedList<>();

		for (String sender : senders) {

			for (String sen : sender.split(",")) {

				totalSenders.add(sen);

			}

		}

		// Adding sender header
		headers.add(new MimeHeader(MimeHeaderType.FROM,
				senders));

		// Check receivers
		if (receivers == null) {

			throw new IllegalArgumentException(
					"To send mail it musts have sender");

		}

		List<String> totalReceivers = new LinkedList<>();

		// One To header may hold several comma-separated addresses; "a@x, b@y" becomes the two
		// trimmed entries "a@x" and "b@y".
		for (String receiver : receivers) {

			for (String rec : receiver.split(",")) {

				totalReceivers.add(rec.trim());

			}

		}

		// Adding receiver header
		headers.add(new MimeHeader(MimeHeaderType.TO,
				totalReceivers.toArray(new String[totalReceivers.size()])));

		// Parse replyTo
		if (replyTos != null) {

			List<String> totalReplyTos = new LinkedList<>();

			for (String replyTo : replyTos) {

				for (String rep : replyTo.split(",")) {

					totalReplyTos.add(rep);

				}

			}

			// The Reply-To, Cc and Bcc headers carry the header values exactly as read from the
			// message.
			headers.add(new MimeHeader(MimeHeaderType.REPLYTO,
					replyTos));

		}

		// Parse CC
		if (ccs != null) {

			List<String> totalCc = new LinkedList<>();

			for (String cc : ccs) {

				for (String c : cc.split(",")) {

					totalCc.add(c);

				}

			}

			headers.add(new MimeHeader(MimeHeaderType.CC, ccs));

		}

		// Parse Bcc
		if (bccs != null) {

			List<String> totalBcc = new LinkedList<>();

			for (String bcc : bccs) {

				for (String bc : bcc.split(",")) {

					totalBcc.add(bc);

				}

			}

			headers.add(new MimeHeader(MimeHeaderType.BCC, bccs));

		}

		// Headers come in a fixed order: From, To, then whichever of Reply-To, Cc and Bcc are
		// present.
		return headers;
	}

}
