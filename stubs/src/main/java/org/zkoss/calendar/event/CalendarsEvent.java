package org.zkoss.calendar.event;

import java.util.Date;

import org.zkoss.calendar.impl.SimpleCalendarEvent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Stand-in for ZK Calendar's CalendarsEvent (the calendar add-on is not served): an event on a
 * calendar, with the entry it concerns (if any) and the dates chosen.
 */
public class CalendarsEvent extends Event {

	private static final long serialVersionUID = 1L;

	private final SimpleCalendarEvent calendarEvent;
	private final Date beginDate;
	private final Date endDate;

	public CalendarsEvent(String name, Component target, SimpleCalendarEvent calendarEvent, Date beginDate, Date endDate) {
		super(name, target);
		this.calendarEvent = calendarEvent;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	public SimpleCalendarEvent getCalendarEvent() {
		return calendarEvent;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
