/*
 * Extends the base extraction for ZK select events: the set of selected items is stored by its
 * class, and when exactly one item is selected, that item and a Comboitem's non-null value are
 * stored by class too.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import java.util.Set;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Comboitem;

@Component
public class SelectEventAdapter extends EventAdapter {

	private static final String[] COMPATIBLE_CLASSES = {SelectEvent.class.getName()};
	
	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}
	
	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		SelectEvent<?, ?> selectEvent = (SelectEvent<?, ?>) event;
		if (selectEvent.getSelectedItems() != null) {
			Set<?> set = selectEvent.getSelectedItems();
			data.put(set.getClass(), set);
			// With several items selected only the set is stored, so a handler needing a single
			// item has to take it from the set.
			if (set.size() == 1) {
				for (Object obj : set) {
					if (obj instanceof Comboitem) {
						Object object = ((Comboitem) obj).getValue(); 
						if (object != null) {								
							data.put(object.getClass(), object);
						}
					}
					if (obj != null) {								
						data.put(obj.getClass(), obj);
					}
				}
			}
		}
		return data;
	}
	
}
