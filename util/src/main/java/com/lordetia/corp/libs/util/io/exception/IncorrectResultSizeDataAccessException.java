package com.lordetia.corp.libs.util.io.exception;

/**
 * A query that expects one result found more.
 */
public class IncorrectResultSizeDataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers of queryForObject need not declare it.
	 */
	public IncorrectResultSizeDataAccessException(String message) {
		super(message);
	}
}
