/*
 * Log4j 1.2 appender that keeps the latest logged events in a CyclicBuffer, so they can be read
 * back as LogEvent wrappers. Each event append receives goes into the buffer, and getLogs copies
 * the buffer into a list.
 */
package com.lordetia.corp.libs.util.logging.log4j12;

import com.lordetia.corp.libs.util.logging.LogEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.spi.LoggingEvent;

/**
 * CyclicAppender status appender
 */
public class CyclicAppender extends AppenderSkeleton {

    private final static int DEFAULT_SIZE = 1024;
    private int realSize = DEFAULT_SIZE;
    /**
     * Holds 1024 entries at first. Calling setMaxSize replaces the buffer, so any events already
     * held are dropped.
     */
    private CyclicBuffer circularList = new CyclicBuffer(DEFAULT_SIZE);
    
    public void close() {
        // Do nothing
    }

    public boolean requiresLayout() {
        return false;
    }
    
    public void setMaxSize(int maxSize) {
        circularList = new CyclicBuffer(maxSize);
        this.realSize = maxSize;
    }

    @Override
    protected void append(LoggingEvent event) {
        circularList.add(event);
    }

    public synchronized List<LogEvent> getLogs() {
        // realSize only sets the list's starting capacity. The loop copies length() entries, which
        // can be fewer.
        List<LogEvent> result = new ArrayList<LogEvent>(realSize);
        for (int indexSource = 0; indexSource<circularList.length(); indexSource++) {
            result.add(new LogEventLog4j(circularList.get(indexSource)));
        }
        return result;
    }
    
}
