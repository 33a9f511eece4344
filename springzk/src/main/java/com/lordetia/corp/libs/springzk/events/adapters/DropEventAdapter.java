/*
 * Extends the base extraction for ZK drop events by also storing the dragged component under
 * "dragged" and under its runtime class.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;

@Component
public class DropEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {DropEvent.class.getName()};
	
	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		DropEvent dropEvent = (DropEvent) event;
		// With nothing dragged no entry is made, so a parameter asking for it gets null.
		if (dropEvent.getDragged() != null) {
			data.put("dragged", dropEvent.getDragged().getClass(), dropEvent.getDragged());
		}
		return data;
	}
	
}
