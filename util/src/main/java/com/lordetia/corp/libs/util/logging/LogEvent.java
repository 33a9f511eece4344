/*
 * Exposes one captured log event's message, level, time and logger name.
 */
package com.lordetia.corp.libs.util.logging;

import java.util.Date;

public interface LogEvent {

    public String getMessage();

    public String getLevel();

    public Date getTime();

    public String getLoggerName();
    
}
