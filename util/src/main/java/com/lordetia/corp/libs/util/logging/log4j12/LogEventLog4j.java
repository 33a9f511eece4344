/*
 * Adapts a Log4j 1.2 LoggingEvent to LogEvent. Every getter reads again from the wrapped event on
 * each call.
 */
package com.lordetia.corp.libs.util.logging.log4j12;

import com.lordetia.corp.libs.util.logging.LogEvent;

import java.beans.ConstructorProperties;
import java.util.Date;

import org.apache.log4j.spi.LoggingEvent;

public class LogEventLog4j implements LogEvent {

    private final LoggingEvent event;

    @Override
    public String getMessage() {
        // Uses the message object's own toString, with no layout or formatting applied.
        return event.getMessage().toString();
    }

    @Override
    public String getLevel() {
        return event.getLevel().toString();
    }

    @Override
    public Date getTime() {
        // A new Date is built on every call from the event's millisecond timestamp.
        return new Date(event.getTimeStamp());
    }

    @Override
    public String getLoggerName() {
        return event.getLoggerName();
    }

    @ConstructorProperties("event")
    public LogEventLog4j(LoggingEvent event) {
        this.event = event;
    }

}
