package com.lordetia.corp.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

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
		int printed = 0;
		while (!Thread.currentThread().isInterrupted()) {
			MimeMessage[] messages = greenMail.getReceivedMessages();
			for (; printed < messages.length; printed++) {
				System.out.println("SMTP stand-in received:\n" + GreenMailUtil.getWholeMessage(messages[printed]) + "\n");
			}
			Thread.sleep(500);
		}
	}

	public void stop() {
		greenMail.stop();
	}
}
