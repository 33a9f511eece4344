/*
 * Decides whether a row is kept; rowNum counts earlier matches, line counts from 1.
 */
package com.lordetia.corp.libs.util.io.parsing;

public interface Matcher {
	public boolean match(String row,int rowNum,int line);

}
