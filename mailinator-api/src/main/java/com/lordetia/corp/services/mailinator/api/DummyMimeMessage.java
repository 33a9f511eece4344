package com.lordetia.corp.services.mailinator.api;

import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * This class is a dummy MimeMessage created without a mail session
 * 
 *
 */
public class DummyMimeMessage extends MimeMessage{

	/**
	 * No mail session is attached, so this message is only a container for headers and content and
	 * is not sent through a JavaMail transport.
	 */
	public DummyMimeMessage() {
		super((Session) null);
	}
	
	/**
	 * Parses headers and content from the stream with no session attached.
	 */
	public DummyMimeMessage(InputStream in) throws MessagingException {
		super(null,in);
	}

}
