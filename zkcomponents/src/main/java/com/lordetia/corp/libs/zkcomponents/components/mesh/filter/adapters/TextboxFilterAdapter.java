/*
 * Wraps a ZK Textbox so that the events named in the filter's trigger list send an onFilter event
 * to the mediator with the field, the text after optional normalisation and blank-to-null
 * handling, and the condition.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;
import com.lordetia.corp.libs.zkcomponents.events.FilterEvent;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Textbox;

public class TextboxFilterAdapter implements FilterAdapter, EventListener<Event> {

	/**
	 * Trigger names may be split by '|', ',' or ';', so "onChange, onOK" gives onChange and onOK
	 * after trimming.
	 */
	private static final String SPLIT_EVENTS_REGEX = "\\||,|;";
	
	private Textbox textbox;
	private FilterComponent filter;
	private Set<String> listeningEvents = new HashSet<String>();
	
	public TextboxFilterAdapter(final FilterComponent filter) {
		this.textbox = new Textbox();
		this.filter = filter;

		// A blank trigger list defaults to onChange, and that default is written back to the
		// filter.
		if (StringUtils.isBlank(filter.getTriggerEvents())) {
			filter.setTriggerEvents("onChange");
		}
		
		for (String event: filter.getTriggerEvents().trim().split(SPLIT_EVENTS_REGEX)) {
			event = event.trim();
			
			// Instant mode makes onChange fire as the user types.
			if ("onChange".equals(event)) {
				this.textbox.setInstant(true);
			}
			
			listeningEvents.add(event);
			this.textbox.addEventListener(event, this);
		}

		this.textbox.setHflex("1");
	}
	
	public TextboxFilterAdapter(final Textbox textbox, final FilterComponent filter) {
		this.textbox = textbox;
		this.filter = filter;

		if (StringUtils.isBlank(filter.getTriggerEvents())) {
			filter.setTriggerEvents("onChange");
		}
		
		for (String event: filter.getTriggerEvents().trim().split(SPLIT_EVENTS_REGEX)) {
			event = event.trim();
			
			if ("onChange".equals(event)) {
				this.textbox.setInstant(true);
			}
			
			listeningEvents.add(event);
			this.textbox.addEventListener(event, this);
		}
	}
	
	public void setParent(final Component parent) {
		textbox.setParent(parent);
	}

	public void clean() {
		// The empty string goes through getValue, so with emptyIsNull set the event carries null.
		textbox.setValue("");
		
		if (filter.getMediator() != null) {
			filter.getMediator().mediate(new FilterEvent("onFilter", 
																(Component) filter, 
																filter.getField(), 
																getValue(""), 
																filter.getCondition()));
		}
	}
	
	@Override
	public void onEvent(Event event) {
		if (filter.getMediator() != null) {
			if (listeningEvents.contains(event.getName())) {
				filter.getMediator().mediate(new FilterEvent("onFilter",
					(Component) filter,
					filter.getField(),
					getValue(textbox.getValue()),
					filter.getCondition()));

				if ("onChange".equals(event.getName())) {
					// After an instant change, focus returns to the box with the caret at the end
					// so typing can go on.
					textbox.setFocus(true);
					String text = textbox.getValue();
					textbox.setSelectionRange(text.length(), text.length());
				}
			}
		}
	}
	
	private String getValue(final String value) {
		String normalizedValue = value;

		// Normalisation runs first, so the blank test below sees its result; then, with
		// emptyIsNull on, "   " gives null, and with it off the normalized text is returned.
		if (filter.isNormalizable()) {
			normalizedValue = com.lordetia.corp.libs.util.string.StringUtils.normalize(value);
		}

		if (filter.isEmptyIsNull() && StringUtils.isBlank(normalizedValue)) {
			return null;
		}
		
		return normalizedValue;
	}
}
