/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare it.
 */
package com.lordetia.corp.libs.common.exception;

public class BadProgrammerException extends RuntimeException {

	private static final long serialVersionUID = -2512067349919280071L;

	public BadProgrammerException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadProgrammerException(String message) {
		super(message);
	}

}
