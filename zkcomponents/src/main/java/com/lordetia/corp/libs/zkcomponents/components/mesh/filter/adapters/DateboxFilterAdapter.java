/*
 * Wraps a ZK Datebox so that each change of date is sent to the filter's mediator as an onFilter
 * event with the field, the Date and the condition.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Datebox;

public class DateboxFilterAdapter implements FilterAdapter, EventListener<Event> {

	private Datebox datebox;
	private FilterComponent filter; 
	
	public DateboxFilterAdapter(final FilterComponent filter) {
		// Builds a bare Datebox, attached later through setParent.
		this(new Datebox(), filter);
	}
	
	public DateboxFilterAdapter(final Datebox datebox, final FilterComponent filter) {
		this.datebox = datebox;
		this.filter = filter;
		this.datebox.addEventListener("onChange", this);
	}
	
	public void setParent(final Component parent) {
		datebox.setParent(parent);
	}
	
	public void clean() {
		// Clearing sends a null value for the field; with no mediator only the widget is emptied.
		datebox.setValue(null);
		if (filter.getMediator() != null) {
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
				// Sends the box's current Date, or null once the box is emptied; the filter is
				// cast to Component as the event source.
				filter.getMediator().mediate(new FilterEvent("onFilter", 
																	(Component) filter, 
																	filter.getField(), 
																	datebox.getValue(), 
																	filter.getCondition()));
			}
		}
	}
}
