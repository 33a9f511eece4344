/*
 * Adds an input event's current and previous values to the base extraction, under "value" and
 * "previousValue" and by runtime class, skipping any that is null.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.InputEvent;

@Component
public class InputEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {InputEvent.class.getName()};
	
	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		InputEvent inputEvent = (InputEvent) event;
		if (inputEvent.getValue() != null) {
			// If both have the same class but differ, an unnamed parameter of that type matches
			// twice and EventData.get throws.
			data.put("value", inputEvent.getValue().getClass(), inputEvent.getValue());
		}
		if (inputEvent.getPreviousValue() != null) {
			data.put("previousValue", inputEvent.getPreviousValue().getClass(), inputEvent.getPreviousValue());
		}
		return data;
	}
	
}
