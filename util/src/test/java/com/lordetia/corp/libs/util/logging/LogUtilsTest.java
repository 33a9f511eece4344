/*
 * Checks the buffer LogUtils.getLogs reads, which must hold the TestLogger rule's start message
 * and end with the latest WARN event and must reject an unknown appender name. It also checks a
 * log4j 1.2 CyclicAppender capped at two events.
 */
package com.lordetia.corp.libs.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetia.corp.libs.util.logging.log4j12.CyclicAppender;
import com.lordetia.corp.libs.util.test.TestLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LogUtilsTest {

	@Rule
	public TestLogger testLogger = new TestLogger();

	private static List<String> messages(List<LogEvent> events) {
		List<String> messages = new ArrayList<>();
		for (LogEvent event : events) {
			messages.add(event.getLevel() + " " + event.getLoggerName() + " " + event.getMessage());
		}
		return messages;
	}

	@Test
	public void logbackCyclicAppenderKeepsRecentEventsAndTheRuleLogs() {
		// The {} placeholder takes 93, giving "disk at 93%".
		LogUtils.log(LoggerFactory.getLogger("sample"), LogLevel.WARN, "disk at {}%", 93);
		// The last entry must still be the WARN one, so this DEBUG event is expected not to reach
		// the buffer.
		LogUtils.log(LoggerFactory.getLogger("sample"), LogLevel.DEBUG, "not kept", new RuntimeException());
		List<String> messages = messages(LogUtils.getLogs());
		assertTrue(messages.contains("INFO " + TestLogger.class.getName()
				+ " Test starting: " + getClass().getName() + ".logbackCyclicAppenderKeepsRecentEventsAndTheRuleLogs"));
		assertEquals("WARN sample disk at 93%", messages.get(messages.size() - 1));
		// the appender is looked up by the name asked for
		try {
			// Logger "ROOT" is expected to have no appender named "FILE", and the lookup must
			// throw rather than return an empty list.
			LogUtils.getLogs("ROOT", "FILE");
			fail("no appender FILE");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void log4jCyclicAppenderKeepsTheLastEvents() {
		org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("legacy");
		CyclicAppender appender = new CyclicAppender();
		// With capacity 2, the third event pushes out the oldest one, so the INFO "one" is gone.
		appender.setMaxSize(2);
		logger.addAppender(appender);
		logger.info("one");
		logger.warn("two");
		logger.error("three");
		assertEquals(java.util.Arrays.asList("WARN legacy two", "ERROR legacy three"), messages(appender.getLogs()));
	}
}
