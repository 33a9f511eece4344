/*
 * Adapts calendar events into EventData. After the base extraction it adds the calendar event,
 * when there is one, under its runtime class, and always adds the begin and end dates. It is a
 * Spring component that declares the calendar event class by name.
 */
package com.lordetia.corp.libs.zkcomponents.events.adapters;

import com.lordetia.corp.libs.springzk.events.adapters.EventAdapter;
import com.lordetia.corp.libs.springzk.events.adapters.EventData;

import java.util.Date;

import org.springframework.stereotype.Component;
import org.zkoss.calendar.event.CalendarsEvent;
import org.zkoss.zk.ui.event.Event;

@Component
public class CalendarsEventAdapter extends EventAdapter {

    @Override
    public String[] getCompatibleClasses() {
        return new String[] { "org.zkoss.calendar.event.CalendarsEvent" };
    }

    @Override
    public EventData extractData(Event event) {
        try {
            // If the calendar library is not on the classpath, resolving this type raises
            // NoClassDefFoundError, and the catch below rewraps it as a RuntimeException.
            CalendarsEvent calendarsEvent = (CalendarsEvent) event;
            EventData data = super.extractData(event);
            if (calendarsEvent.getCalendarEvent() != null) {
                data.put("calendarEvent", calendarsEvent.getCalendarEvent().getClass(), calendarsEvent.getCalendarEvent());
            }
            data.put("beginDate", Date.class, calendarsEvent.getBeginDate());
            data.put("endDate", Date.class, calendarsEvent.getEndDate());
            return data;
        } catch (NoClassDefFoundError e) {
            throw new RuntimeException("Developer: Probably you forgot include ZK-Calendar?", e);
        }
    }
}
