/*
 * Forwards EclipseLink session log entries to the SLF4J logger named "org.eclipse.persistence".
 * The SLF4J level comes from the entry's level, and the entry's exception is passed along.
 */
package com.lordetia.corp.libs.jpa.eclipselink;

import java.util.Arrays;

import org.eclipse.persistence.logging.AbstractSessionLog;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.slf4j.LoggerFactory;

public class Logger extends AbstractSessionLog implements SessionLog
{

	private final org.slf4j.Logger log = LoggerFactory.getLogger ("org.eclipse.persistence");

	@Override
	public void log (final SessionLogEntry entry)
	{
		// FINE goes to debug; CONFIG, FINER, FINEST and any unrecognised level go to trace.
		switch (entry.getLevel ())
		{
			case FINE:
				log.debug (getMessage (entry), entry.getException ());
				break;
			case CONFIG:
				log.trace (getMessage (entry), entry.getException ());
				break;
			case INFO:
				log.info (getMessage (entry), entry.getException ());
				break;
			case WARNING:
				log.warn (getMessage (entry), entry.getException ());
				break;
			case SEVERE:
				log.error (getMessage (entry), entry.getException ());
				break;
			case FINEST:
			case FINER:
			default:
				log.trace (getMessage (entry), entry.getException ());
		}
	}

	private String getMessage (final SessionLogEntry entry)
	{
		// Each CRLF pair becomes one space, so CRLF-separated text logs on one line; a lone LF is
		// kept. Parameters are appended in array form with no separator, e.g. "bind" with 1 and
		// "abc" gives "bind[1, abc]".
		String message = entry.getMessage ().replaceAll ("\\r\\n", " ");
		if (entry.getParameters () != null && entry.getParameters ().length > 0)
		{
			message = message + Arrays.toString (entry.getParameters ());
		}
		return message;
	}

}
