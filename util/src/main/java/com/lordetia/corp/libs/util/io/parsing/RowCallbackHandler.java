/*
 * Receives each kept row with its 1-based number, then processFinished with the total kept.
 */
package com.lordetia.corp.libs.util.io.parsing;

public interface RowCallbackHandler {
	public void processRow(String row , int rowNum);
	public void processFinished(int rowNum);
}
