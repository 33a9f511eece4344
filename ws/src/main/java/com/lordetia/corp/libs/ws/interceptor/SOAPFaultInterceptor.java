/*
 * Out-fault interceptor that hides the real exception: where the message or its exchange holds an
 * exception, a new generic Exception is put in its place.
 */
package com.lordetia.corp.libs.ws.interceptor;

import org.apache.cxf.binding.xml.interceptor.XMLFaultOutInterceptor;
import org.apache.cxf.message.Message;

public class SOAPFaultInterceptor extends XMLFaultOutInterceptor {
    
    public SOAPFaultInterceptor() {
       
    }
    
	/**
	 * The superclass is not called, so no XML fault body is written here; only the exception
	 * objects are swapped.
	 */
	@Override
	public void handleMessage(Message message) {
        Exception ex = message.getContent(Exception.class);
        if (ex != null) {
            // Replace the original exception with a generic one
        	message.getExchange().put(Exception.class, new Exception("bla"));
			for (Class<?> f : message.getContentFormats()) {
				if (f.equals(Exception.class)) {
					message.setContent(Exception.class, new Exception("bla"));
				}
			}
        }
    }
	
	public void handleFault(Message message) {
    }


}
