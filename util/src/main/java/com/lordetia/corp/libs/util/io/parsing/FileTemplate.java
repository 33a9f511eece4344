/*
 * Reads text from a stream or file, splits it into rows through LineDelimiterBufferedReader using
 * the configured delimiter, and feeds the rows to a RowCallbackHandler or a ParametrizedRowMapper.
 * Each constructor only wraps the source in an InputStreamReader; reading starts in a query
 * method. The Matcher overloads keep only matching rows: line counts every row read, rowNum counts
 * the kept rows, and both start at 1. Each query closes the reader and with it the underlying
 * stream, so an instance serves one query, and setLineDelimiter must be called before that query.
 */
package com.lordetia.corp.libs.util.io.parsing;

import com.lordetia.corp.libs.util.io.LineDelimiterBufferedReader;
import com.lordetia.corp.libs.util.io.exception.IncorrectResultSizeDataAccessException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.LinkedList;
import java.util.List;

public class FileTemplate {

	/**
	 * Constructors without a charset decode with the platform default.
	 */
	public FileTemplate(InputStream in) {
		this.inputStreamReader = new InputStreamReader(in);
	}
	
	
	public FileTemplate(InputStream in, Charset cs) {
		this.inputStreamReader = new InputStreamReader(in , cs);
	}
	
	public FileTemplate(InputStream in, CharsetDecoder dec) {
		this.inputStreamReader = new InputStreamReader(in , dec);
	}
	
	public FileTemplate(InputStream in, String charsetName) throws UnsupportedEncodingException {
		this.inputStreamReader = new InputStreamReader(in , charsetName);
	}
	
	/**
	 * File-based constructors open the file here, so a missing file fails at construction, not at
	 * query.
	 */
	public FileTemplate(File file) throws FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(file));
	}
	
	public FileTemplate(File file, Charset cs) throws FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(file) , cs);
	}
	
	public FileTemplate(File file, CharsetDecoder dec) throws FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(file) , dec);
	}
	
	public FileTemplate(File file, String charsetName) throws UnsupportedEncodingException, FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(file) , charsetName);
	}

	public FileTemplate(String fileName) throws FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(new File(fileName)));
	}
	
	public FileTemplate(String fileName, Charset cs) throws FileNotFoundException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(new File(fileName)), cs);
	}
	
	public FileTemplate(String fileName, CharsetDecoder dec) throws FileNotFoundException  {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(new File(fileName)), dec);
	}
	
	public FileTemplate(String fileName, String charsetName) throws FileNotFoundException, UnsupportedEncodingException {
		this.inputStreamReader = new InputStreamReader(new FileInputStream(new File(fileName)), charsetName);
	}
	
	/**
	 * Null keeps BufferedReader's own line ends (\n, \r or \r\n); any other string is matched as
	 * an exact delimiter.
	 */
	private String lineDelimiter = null;
	
	private InputStreamReader inputStreamReader = null;

	
	/**
	 * Every row is kept, so rowNum equals the number of rows read and is passed to finished as
	 * both counts.
	 */
	public void query(RowCallbackHandler handler) throws IOException {
    	BufferedReader reader = new LineDelimiterBufferedReader(inputStreamReader, lineDelimiter);
    	
    	int rowNum = 0;
    	String row = null;
    	try {
	        while((row = reader.readLine()) != null) {
	        	rowNum++;
	        	handler.processRow(row , rowNum);
	        }
    	} finally {
	        // The reader is closed even if the handler or reading throws.
	        reader.close();   		
    	}
        
        // Reached only when reading completed without an exception, so processFinished and
        // finished are skipped on failure.
        handler.processFinished(rowNum);
        
        finished(rowNum , rowNum);
	}
	
	public void query(Matcher matcher, RowCallbackHandler handler) throws IOException {
    	BufferedReader reader = new LineDelimiterBufferedReader(inputStreamReader, lineDelimiter);
    	
    	int line = 0;
    	int rowNum = 0;
    	String row = null;
    	try {
	        while((row = reader.readLine()) != null) {
	        	line++;
	        	if( matcher.match(row , rowNum , line )) {
	        		rowNum++;
	        		handler.processRow(row , rowNum);
	        	}
	        }
    	} finally {
	        reader.close();
    	}

        handler.processFinished(rowNum);
        
        finished(rowNum , line);
	}
	
	public <T> List<T> query(Matcher matcher, ParametrizedRowMapper<T> mapper) throws IOException {
		List<T> list = new LinkedList<T>();
		
    	BufferedReader reader = new LineDelimiterBufferedReader(inputStreamReader, lineDelimiter);
    	
    	int line = 0;
    	int rowNum = 0;
    	String row = null;
    	try {
	        while((row = reader.readLine()) != null) {
	        	line++;
	        	if( matcher.match(row , rowNum , line )) {
	        		rowNum++;
	        		// Mapped values, including nulls, are collected in read order. No
	        		// processFinished is called here, since there is no handler.
	        		list.add(mapper.mapRow(row, rowNum));
	        	}
	        }
    	} finally {
	        reader.close();
    	}

        finished(rowNum , line);
        
        return list;
	}
	
	public <T> T queryForObject(Matcher matcher, ParametrizedRowMapper<T> mapper) throws IOException {
		T object = null;
		
		BufferedReader reader = new LineDelimiterBufferedReader(inputStreamReader, lineDelimiter);		
		
        try {		
	    	int line = 0;
	    	int rowNum = 0;
	    	String row = null;
	        while((row = reader.readLine()) != null) {
	        	line++;
	        	if( matcher.match(row , rowNum , line )) {
	        		rowNum++;
	        		// A second match after a non-null first result ends the read with
	        		// IncorrectResultSizeDataAccessException. With no match at all, the result is
	        		// null.
	        		if( object != null) {
	        			reader.close();
	        			throw new IncorrectResultSizeDataAccessException("Tindria que ser un unic resultat");
	        		}
	        		object = mapper.mapRow(row, rowNum);
	        	}
	        }
	        
	        finished(rowNum , line);
	        
	        return object;
        } finally {
        	if( reader != null) {
        		reader.close();
        	}
        }
	}
	
	/**
	 * Hook called after a complete read with the kept-row count and the total rows read; it does
	 * nothing here.
	 */
	protected void finished(int rowNum, int line) {}

	public void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}
	
	public String getLineDelimiter() {
		return lineDelimiter;
	}



}
