/*
 * Wraps a ZK Intbox so that number changes are sent to the filter's mediator as onFilter events
 * with the field, the Integer value and the condition.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Intbox;

public class IntboxFilterAdapter implements FilterAdapter, EventListener<Event> {

	private Intbox intbox;
	private FilterComponent filter;

	public IntboxFilterAdapter(final FilterComponent filter) {
		this.intbox = new Intbox();
		this.filter = filter;
		this.intbox.addEventListener("onChange", this);
		// Instant mode makes onChange fire while the user types rather than only on blur.
		this.intbox.setInstant(true);
		// A box built here stretches to the cell; a declared box keeps its own sizing.
		this.intbox.setHflex("1");
	}
	
	public IntboxFilterAdapter(final Intbox intbox, final FilterComponent filter) {
		this.intbox = intbox;
		this.filter = filter;
		this.intbox.addEventListener("onChange", this);
		this.intbox.setInstant(true);
	}
	
	public void setParent(final Component parent) {
		intbox.setParent(parent);
	}

	public void clean() {
		// Clearing reports a null value; with no mediator only the box is emptied.
		intbox.setValue(null);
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
				// An empty box gives a null Integer, which is sent as is.
				filter.getMediator().mediate(new FilterEvent("onFilter", 
																	(Component) filter, 
																	filter.getField(), 
																	intbox.getValue(), 
																	filter.getCondition()));
			}
		}
	}
}
