/*
 * Registers ZK mouse events for parameter filling; it adds nothing to the base extraction, so
 * handlers get only the event, its payload and its target.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.MouseEvent;

@Component
public class MouseEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {MouseEvent.class.getName()};
	
	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		
		return data;
	}
	
}
