/*
 * Turns one kept row's text and its 1-based match number into a value.
 */
package com.lordetia.corp.libs.util.io.parsing;

public interface ParametrizedRowMapper<T> {
	public T mapRow(String row, int rowNum);
}
