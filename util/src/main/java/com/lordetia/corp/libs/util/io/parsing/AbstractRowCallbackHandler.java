/*
 * Base handler that runs each row through the abstract process. When ignoreExceptions is true, it
 * drops that row's unchecked exceptions instead of passing them up. processFinished does nothing
 * unless overridden.
 */
package com.lordetia.corp.libs.util.io.parsing;

import java.beans.ConstructorProperties;

public abstract class AbstractRowCallbackHandler implements RowCallbackHandler {

	protected AbstractRowCallbackHandler() {}

	@ConstructorProperties({"ignoreExceptions"})
	protected AbstractRowCallbackHandler(boolean ignoreExceptions) {
		this.ignoreExceptions = ignoreExceptions;
	}
	
	private boolean ignoreExceptions = false;
	
	protected abstract void process(String row, int rowNum);
	
	@Override
	public void processRow(String row, int rowNum) {
		try {
			process(row, rowNum);
		} catch (Exception e) {
			if(!ignoreExceptions)
				throw e;
		}
	}

	@Override
	public void processFinished(int rowNum) {}
}
