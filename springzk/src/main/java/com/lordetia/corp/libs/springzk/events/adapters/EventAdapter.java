/*
 * Default adapter that unpacks any ZK event into an EventData: the event by its class, each
 * non-null entry of a Map payload by its key's text, any other payload as "data", and the target
 * as "target". Subclasses call it first and then add values of their own.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import java.util.Map;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;

@Component
public class EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {Event.class.getName()};
	
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	public EventData extractData(Event event) {
		EventData data = new EventData();
		data.put(event.getClass(), event);
		if (event.getData() != null) {
			if (event.getData() instanceof Map<?, ?>) {
				for (Map.Entry<?, ?> dynamicProperty : ((Map<?, ?>) event.getData()).entrySet()) {
					if (dynamicProperty.getValue() != null) {
						data.put(dynamicProperty.getKey().toString(), dynamicProperty.getValue().getClass(), dynamicProperty.getValue());
					}
				}
			} else {
				data.put("data", event.getData().getClass(), event.getData());
			}
		}
		if (event.getTarget() != null) {
			data.put("target", event.getTarget().getClass(), event.getTarget());
		}
		return data;
	}
}
