package com.lordetia.corp.libs.springzk.spring;

/**
 * A value refused by a model's validation; the message tells the user why.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = -6520734718066066163L;

	/**
	 * Checked, so callers must catch or declare it.
	 */
	public ValidationException(String message) {
		super(message);
	}
}
