/*
 * Extends the base extraction for ZK open events with the event's value, when not null, under
 * "value", and its open state under "open".
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.OpenEvent;

@Component
public class OpenEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {OpenEvent.class.getName()};
	
	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		OpenEvent openEvent = (OpenEvent) event;
		if (openEvent.getValue() != null) {
			data.put("value", openEvent.getValue().getClass(), openEvent.getValue());
		}
		// The flag is stored even when the component is closing, so a Boolean parameter always
		// receives it.
		data.put("open", Boolean.class, Boolean.valueOf(openEvent.isOpen()));
		return data;
	}
	
}
