/*
 * Adds the selected items of a mesh selection event to the data produced by the base adapter.
 */
package com.lordetia.corp.libs.zkcomponents.events.adapters;

import com.lordetia.corp.libs.springzk.events.adapters.EventAdapter;
import com.lordetia.corp.libs.springzk.events.adapters.EventData;
import com.lordetia.corp.libs.zkcomponents.events.MeshSelectEvent;

import java.util.Set;

import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;

/**
 * Permite trabajar con los datos que llegan como evento
 */
@Component
public class MeshSelectEventAdapter extends EventAdapter {
	private static final String[] COMPATIBLE_CLASSES = new String[] { MeshSelectEvent.class.getName() };

	@Override
	public String[] getCompatibleClasses() {
		return COMPATIBLE_CLASSES;
	}

	@Override
	public EventData extractData(Event event) {
		EventData data = super.extractData(event);
		// The event is read through the generic SelectEvent type. A null selection adds nothing,
		// and a non-null set is stored keyed only by its runtime class, with no name.
		SelectEvent<?, ?> selectEvent = (SelectEvent<?, ?>) event;
		if (selectEvent.getSelectedItems() != null) {
			Set<?> set = selectEvent.getSelectedItems();
			data.put(set.getClass(), set);
		}
		return data;
	}
}
