/*
 * Response wrapper that buffers everything written through its stream or writer into an in-memory
 * byte array. A filter can then read the body with getData after the chain finishes. It tracks
 * content type, length and character encoding locally. When no encoding is known yet, it takes one
 * from a charset parameter in the content type.
 */
package com.melnelor.bdf.base.filters;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GenericResponseWrapper extends HttpServletResponseWrapper {    
	/**
	 * Receives every byte written through this wrapper; none of it goes to the wrapped response's
	 * own stream.
	 */
	private ByteArrayOutputStream output;    
	private int contentLength;   
	private String contentType;   
	private String characterEncoding;   
	private HttpServletResponse response;     
	private PrintWriter printWriter;
	
	public GenericResponseWrapper(HttpServletResponse response) {         
		super(response);        
		characterEncoding = response.getCharacterEncoding();
		contentType = response.getContentType();
		output = new ByteArrayOutputStream();    
	}     
	
	/**
	 * Flushes the cached writer first, so text still sitting in the writer's buffer is included in
	 * the returned bytes.
	 */
	public byte[] getData() {        
		if (printWriter != null) {
			printWriter.flush();
		}
		return output.toByteArray();   
	}     
	
	/**
	 * Each call builds a new FilterServletOutputStream, but every one of them wraps the same
	 * buffer.
	 */
	public ServletOutputStream getOutputStream() {   
		return new FilterServletOutputStream(output);	    
	}     
	
	/**
	 * The writer is created once and cached, so later calls return the same instance. It encodes
	 * with the known character encoding, or the platform default when none is set.
	 */
	public PrintWriter getWriter() {        
		if (printWriter != null) {
			return printWriter;
		}
		Writer writer = null;      
		if (characterEncoding == null) { 
			writer = new OutputStreamWriter(getOutputStream());  
		} else {
			try { 
		        writer = new OutputStreamWriter(getOutputStream(),
		                characterEncoding); 
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			} 
		} 
		// PrintWriter auto-flush applies only to println, printf and format. Plain write calls
		// stay buffered until getData flushes them.
		printWriter = new PrintWriter(writer, true);
		return printWriter;
	}     
	
	public void setContentLength(int length) {  
		contentLength = length;    
		super.setContentLength(length); 
	}     
	
	public int getContentLength() {    
		return contentLength;  
	}   
	
	public void setContentType(String type) { 
		contentType = type;    
		super.setContentType(type);  
		if (response != null) {       
			response.setContentType(type);   
		}     

		// take the charset from the content type if no encoding is known yet
		if (characterEncoding == null && contentType != null) {       
			String temp = contentType;       
			// Example: for "text/html; Charset=UTF-8; x=1", the search finds "charset" in the
			// lower-cased copy. The substring is then taken from the original string, giving
			// "Charset=UTF-8; x=1". The text between "=" and the first ";" is "UTF-8" after
			// trimming.
			int index = temp.toLowerCase().indexOf("charset");    
			if (index != -1) { 
				temp = temp.substring(index);
				int startIndex = temp.indexOf("=") + 1;
				int endIndex = temp.indexOf(";") == -1 ? temp.length() : temp.indexOf(";"); 
				temp = temp.substring(startIndex, endIndex).trim();  
				characterEncoding = temp;
			}        
		} 
	}     
	
	public String getContentType() {      
		return contentType; 
	}       
	
	public String getCharacterEncoding() {  
		return characterEncoding;  
	}    
	
	public void setCharacterEncoding(String characterEncoding) {     
		this.characterEncoding = characterEncoding;    
		super.setCharacterEncoding(characterEncoding);   
		if (response != null) {       
		response.setCharacterEncoding(characterEncoding); 
		} 
	}
}
