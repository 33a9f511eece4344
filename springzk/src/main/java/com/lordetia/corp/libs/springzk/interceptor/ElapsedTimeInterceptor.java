/*
 * Stores a System.nanoTime start value as a servlet request attribute on each ZK request, and lets
 * callers publish an onTime event to a desktop-scoped queue through tac.
 */
package com.lordetia.corp.libs.springzk.interceptor;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.util.RequestInterceptor;

public class ElapsedTimeInterceptor implements RequestInterceptor {
	public static final String HANDLER_START_ATTRIBUTE = com.lordetia.corp.libs.spring.web.interceptor.ElapsedTimeInterceptor.HANDLER_START_ATTRIBUTE;
	public static final String TIME_QUEUE = ElapsedTimeInterceptor.class.getName() + ".TIME_QUEUE";

	@Override
	public void request(Session sess, Object request, Object response) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		httpRequest.setAttribute(HANDLER_START_ATTRIBUTE, System.nanoTime());
	}

	public static final void tac() {
		// The true argument creates the queue if it does not exist yet, so publishing works before
		// anyone subscribes.
		EventQueue<Event> queue = EventQueues.<Event> lookup(TIME_QUEUE, EventQueues.DESKTOP, true);
		queue.publish(new Event("onTime"));
	}
}
