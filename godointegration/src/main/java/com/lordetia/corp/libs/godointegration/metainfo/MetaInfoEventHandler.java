package com.lordetia.corp.libs.godointegration.metainfo;

import javax.servlet.http.HttpServletRequest;

/**
 * Receives application lifecycle events and exceptions with their request and an identifying uuid.
 */
public interface MetaInfoEventHandler {
	
	public enum Event{STARTUP, SHUTDOWN, EXCEPTION};
	
	public void traceEvent(Event event);
	public void traceException(Throwable t, HttpServletRequest request, String uuid);	
}
