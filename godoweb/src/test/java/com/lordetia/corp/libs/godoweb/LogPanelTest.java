/*
 * Tests the two models of LogPanelComposer: the recent-events list with its level and text
 * filters, and the log-file list with its type filter.
 */
package com.lordetia.corp.libs.godoweb;

import static org.junit.Assert.assertEquals;

import com.lordetia.corp.libs.godoweb.base.composers.LogPanelComposer;
import com.lordetia.corp.libs.util.logging.LogEvent;

import java.util.ArrayList;
import java.util.List;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LogPanelTest {

	private static List<String> messages(LogPanelComposer.LogModelList model) {
		List<String> messages = new ArrayList<>();
		for (LogEvent event : model) {
			// Each event is rendered as level and message, for example WARN nightly slow.
			messages.add(event.getLevel() + " " + event.getMessage());
		}
		return messages;
	}

	@Test
	public void recentEventsAreFilteredByLevelAndText() {
		LoggerFactory.getLogger("optimus.tasks").info("nightly started");
		LoggerFactory.getLogger("optimus.tasks").warn("nightly slow");
		LoggerFactory.getLogger("optimus.mail").warn("mail refused");

		LogPanelComposer.LogModelList model = new LogPanelComposer.LogModelList();
		model.filterByLevel("WARN");
		assertEquals(2, messages(model).size());
		// The upper-case NIGHTLY still matches, so the text filter ignores case. Combined with
		// WARN it leaves one event.
		model.filterByText("NIGHTLY");
		assertEquals(java.util.Arrays.asList("WARN nightly slow"), messages(model));
		// the text also finds the logger's name
		model.filterByLevel("all");
		// all lifts the level filter, so only the text decides here.
		model.filterByText("optimus.mail");
		assertEquals(java.util.Arrays.asList("WARN mail refused"), messages(model));
	}

	@Test
	public void noFileTypeChosenListsEveryLogFile() {
		FileAppender<ILoggingEvent> file = new FileAppender<>();
		file.setName("FILE");
		// Attached to a logger, this appender gives the file list its single entry.
		file.setFile("target/optimus.log");
		((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("optimus.files").addAppender(file);

		LogPanelComposer.LogFileModelList files = new LogPanelComposer().new LogFileModelList();
		files.filterByType("CONTAINER");
		assertEquals(0, files.size());
		// A null type removes the filter. The entry shows the file name without its target
		// directory.
		files.filterByType(null);
		assertEquals("optimus.log", files.get(0).getFileName());
	}
}
