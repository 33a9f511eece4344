package com.lordetia.corp.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the SMTP server: GreenMail on localhost, keeping every mail it receives.
 */
public class SmtpStandIn {

	private final GreenMail greenMail;

	public SmtpStandIn(int port) {
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	}

	public SmtpStandIn start() {
		greenMail.start();
		return this;
	}

	public MimeMessage[] getReceivedMessages() {
		return greenMail.getReceivedMessages();
	}

	/**
	 * Prints each new mail (headers and body) as it arrives, until the thread is interrupted.
	 */
	public void printIncoming() throws InterruptedException {
		// GreenMail lists the messages mailbox by mailbox, so a new one can come before old ones
		Set<MimeMessage> printed = Collections.newSetFromMap(new IdentityHashMap<MimeMessage, Boolean>());
		while (!Thread.currentThread().isInterrupted()) {
			for (MimeMessage message : greenMail.getReceivedMessages()) {
				if (printed.add(message)) {
					System.out.println("SMTP stand-in received:\n" + GreenMailUtil.getWholeMessage(message) + "\n");
				}
			}
			Thread.sleep(500);
		}
	}

	public void stop() {
		greenMail.stop();
	}
}
