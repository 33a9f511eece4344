package com.lordetia.corp.services.mailinator.api.transfers;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file sent with a mail: its name, its bytes and its content type (null when unknown).
 */
@Getter
@Setter
@NoArgsConstructor
public class Attachment {

	private String fileName;
	private byte[] content;
	private String contentType;

	/**
	 * The property names tell bean-based deserializers which constructor argument each property
	 * feeds, in this order, so the object can be built without the setters.
	 */
	@ConstructorProperties({ "fileName", "content", "contentType" })
	public Attachment(String fileName, byte[] content, String contentType) {
		this.fileName = fileName;
		this.content = content;
		this.contentType = contentType;
	}

}
