/*
 * Carries one mail address header across the web service as a header kind plus its values. The
 * no-arg constructor, setters and @ConstructorProperties let serialisers rebuild it.
 */
package com.lordetia.corp.services.mailinator.api.transfers;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 
 * Header of mime type of mail to send
 * 
 *
 */
@Getter
@Setter
@NoArgsConstructor
public class MimeHeader {

	/**
	 * Types of enum that handled
	 * 
	 *
	 */
	public enum MimeHeaderType {
		/**
		 * toString returns the exact header name, which JavaMailSenderWS passes to
		 * MimeMessage.getHeader; REPLYTO, for example, gives "Reply-To".
		 */
		FROM("From"), TO("To"), REPLYTO("Reply-To"), CC("Cc"), BCC("Bcc");

		private String value;

		private MimeHeaderType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private MimeHeaderType mimeHeaderType;
	private String[] value;

	@ConstructorProperties({ "mimeHeaderType", "value" })
	public MimeHeader(MimeHeaderType mimeHeaderType, String[] value) {
		this.mimeHeaderType = mimeHeaderType;
		this.value = value;
	}

}
