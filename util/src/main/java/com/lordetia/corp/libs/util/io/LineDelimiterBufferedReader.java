/*
 * A BufferedReader whose readLine splits text on any delimiter string instead of line-end
 * characters, and removes the delimiter from the returned line; a null delimiter falls back to the
 * standard readLine.
 */
package com.lordetia.corp.libs.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class LineDelimiterBufferedReader extends BufferedReader {
	/**
	 * Characters are read one at a time straight from this reader, not through the inherited
	 * buffer.
	 */
	private Reader reader = null;
	private String lineDelimiter = null;
	
	public LineDelimiterBufferedReader(Reader reader , String lineDelimiter) {
		super(reader);
		this.reader = reader;
		this.lineDelimiter = lineDelimiter;
	}
	
	@Override
	public String readLine() throws IOException {
		if( lineDelimiter == null)
			return super.readLine();
		
		StringBuffer s = new StringBuffer();
		char []charsDelimiter = lineDelimiter.toCharArray();
		
	    synchronized (lock) {
	    	if( reader == null)
	    		throw new IOException("Stream closed");
	    	
	    	int c = -1;
	    	boolean stop = false;
	    	
	    	c = reader.read();
	    	while( c != -1 && !stop) {
	    		// An empty delimiter never matches, so the whole remaining input comes back as one
	    		// line.
	    		if( charsDelimiter.length == 0 || c != charsDelimiter[0]){
	    			s.append((char)c);
	    			c = reader.read();
	    		}
	    		
	    		// With delimiter ";;" and input "a;;b", 'a' is appended, then both ';' match and
	    		// are deleted, giving "a". The next call gives "b" and the one after that gives
	    		// null.
	    		int i = 0;
	    		while( i < charsDelimiter.length && c == charsDelimiter[i]) {
	    			s.append((char)c);
	        		i++;
	        		if( i < charsDelimiter.length) {
	        			c = reader.read();
	        		} else {
	        			stop = true;
	        			s.delete(s.length() - charsDelimiter.length, s.length());
	        		}
	    		}
	    	}
	    	
	      if ((s.length() == 0) && (c == -1)) {
	          return null;
	      }
	    }

	    return s.toString();		
	}
}
