/*
 * Splits each row with String.split on splitRegex, ';' by default, and passes the fields to
 * process(String[], int), under the parent's ignoreExceptions rule.
 */
package com.lordetia.corp.libs.util.io.parsing;

import java.beans.ConstructorProperties;

public abstract class SplitRowCallbackHandler extends AbstractRowCallbackHandler {

	protected SplitRowCallbackHandler() {}

	@ConstructorProperties({"splitRegex"})
	protected SplitRowCallbackHandler(String splitRegex) {
		this.splitRegex = splitRegex;
	}

	protected SplitRowCallbackHandler(String splitRegex, boolean ignoreExceptions) {
		super(ignoreExceptions);
		this.splitRegex = splitRegex;
	}
	
	private String splitRegex = ";";
	
	protected abstract void process(String[] row, int rowNum);

	@Override
	protected void process(String row, int rowNum) {
		// split drops trailing empty fields, so "a;b;;" gives two fields, not four.
		process(row.split(splitRegex), rowNum);
	}
	
}
