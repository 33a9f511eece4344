/*
 * Adapts a Logback classic LoggingEvent to LogEvent, passing each getter through to the wrapped
 * event.
 */
package com.lordetia.corp.libs.util.logging.logback;

import ch.qos.logback.classic.spi.LoggingEvent;

import com.lordetia.corp.libs.util.logging.LogEvent;

import java.beans.ConstructorProperties;
import java.util.Date;

public class LogEventLogback implements LogEvent {

    private final LoggingEvent event;

    @Override
    public String getMessage() {
        // Returns the message with its {} placeholders filled from the event's arguments. The
        // Log4j adapter returns the raw message instead.
        return event.getFormattedMessage();
    }

    @Override
    public String getLevel() {
        return event.getLevel().toString();
    }

    @Override
    public Date getTime() {
        return new Date(event.getTimeStamp());
    }

    @Override
    public String getLoggerName() {
        return event.getLoggerName();
    }

    /**
     * Lets bean tools match the single constructor argument to the event property.
     */
    @ConstructorProperties("event")
    public LogEventLogback(LoggingEvent event) {
        this.event = event;
    }

}
