/*
 * Registers as the Spring adapter for FilterEvent, declaring that class by name and passing
 * extraction straight to the base EventAdapter without adding any fields of its own.
 */
package com.lordetia.corp.libs.zkcomponents.events.adapters;

import com.lordetia.corp.libs.springzk.events.adapters.EventAdapter;
import com.lordetia.corp.libs.springzk.events.adapters.EventData;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;

@Component
public class FilterEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = new String[] { FilterEvent.class.getName() };

	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}

	@Override
	public EventData extractData(Event event) {
		return super.extractData(event);
	}
}
