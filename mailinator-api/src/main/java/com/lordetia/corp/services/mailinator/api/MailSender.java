package com.lordetia.corp.services.mailinator.api;

import com.lordetia.corp.services.mailinator.api.transfers.Attachment;
import com.lordetia.corp.services.mailinator.api.transfers.MimeHeader;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.mail.MessagingException;
import javax.xml.ws.soap.MTOM;

/**
 * Convinence object to provide mail services like JavaMailSender.
 * 
 *
 */
@MTOM
@WebService
public interface MailSender {

	/**
	 * Send a mail
	 * 
	 * @param headers
	 * @param subject
	 * @param body
	 * @param attachments
	 * @throws MessagingException
	 */
	void send(@WebParam(name = "headers") List<MimeHeader> headers,
			@WebParam(name = "subject") String subject,
			@WebParam(name = "body") byte[] body,
			@WebParam(name = "attachments") Attachment... attachments)
			throws MessagingException;

}
