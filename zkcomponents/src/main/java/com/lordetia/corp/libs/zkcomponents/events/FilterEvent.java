/*
 * An event whose data is a Filter, also kept in a typed field so listeners can read it without
 * casting.
 */
package com.lordetia.corp.libs.zkcomponents.events;

import com.lordetia.corp.libs.common.domain.Filter;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class FilterEvent extends Event {
	
	private static final long serialVersionUID = -8032682488745599224L;
	
	private Filter filter;
	
	public FilterEvent(String name, Component target, Filter filter) {
		super(name, target, filter);
		this.filter = filter;
	}
	
	/**
	 * Builds the Filter from field, value and condition, passes it as event data, then reads it
	 * back so getFilter and getData return the same object.
	 */
	public FilterEvent(String name, Component target, String field, Object data, Filter.Condition condition) {
		super(name, target, new Filter(field, data, condition));
		this.filter = (Filter) getData();
	}

	public Filter getFilter() {
		return filter;
	}
	
}
