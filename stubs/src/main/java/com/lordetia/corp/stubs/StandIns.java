package com.lordetia.corp.stubs;

/**
 * Starts the stand-ins on localhost until stopped: the LDAP directory on port 10389, the SMTP
 * server on 3025 and the mail web service on 9080 (its URL is printed), and prints the mails they
 * receive.
 */
public class StandIns {

	public static void main(String[] args) throws Exception {
		LdapStandIn ldap = new LdapStandIn(10389).start();
		System.out.println("LDAP stand-in at " + ldap.getUrl());
		MailServiceStandIn mailService = new MailServiceStandIn(9080).start();
		System.out.println("Mail web service stand-in at " + mailService.getAddress());
		SmtpStandIn smtp = new SmtpStandIn(3025).start();
		System.out.println("SMTP stand-in at smtp://localhost:3025");
		smtp.printIncoming();
	}
}
