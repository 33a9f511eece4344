/*
 * Wraps a ZK Combobox so that a change in the selection is sent to the filter's mediator as an
 * onFilter event carrying the field, the selected item's value and the condition.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;

public class ComboboxFilterAdapter implements FilterAdapter, EventListener<Event> {

	private Combobox combobox;
	private FilterComponent filter;
	
	public ComboboxFilterAdapter(final FilterComponent filter) {
		// A combobox built here has no parent until setParent is called.
		this(new Combobox(), filter);
	}
	
	public ComboboxFilterAdapter(final Combobox combobox, final FilterComponent filter) {		
		this.combobox = combobox;
		this.filter = filter;
		this.combobox.addEventListener("onChange", this);
	}
	
	public void setParent(final Component parent) {
		combobox.setParent(parent);
	}
	
	public void clean() {
		combobox.setValue(null);
		if (filter.getMediator() != null) {
			// Clearing reports a null value for the field; with no mediator only the widget is
			// cleared.
			filter.getMediator().mediate(new FilterEvent("onFilter", 
																(Component) filter, 
																filter.getField(), 
																null, 
																filter.getCondition()));
		}
	}
	
	@Override
	public void onEvent(Event event) {
		if (filter.getMediator() != null) {
			if ("onChange".equals(event.getName())) {
				// With no selected item, as after free typing, the value sent is null.
				Object value = null;
				
				if (combobox.getSelectedItem() != null) {
					value = combobox.getSelectedItem().getValue();
				}
				
				// The filter must also be a Component, as it is cast to be the event source.
				filter.getMediator().mediate(new FilterEvent("onFilter", 
																	(Component) filter, 
																	filter.getField(), 
																	value, 
																	filter.getCondition()));
			}
		}
	}
}
