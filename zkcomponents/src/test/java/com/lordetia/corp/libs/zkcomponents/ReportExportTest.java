/*
 * Builds a two-row report with DJReportGenerator and checks every export format, either by the
 * first bytes of the output or by text it must contain. Headers map column titles to the property
 * names read from each Row. A second test exports straight into a servlet response and checks its
 * content type, disposition and length.
 */
package com.lordetia.corp.libs.zkcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;
import com.lordetia.corp.libs.zkcomponents.report.domain.DJReportGenerator;
import com.lordetia.corp.libs.zkcomponents.report.domain.DJReportHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ReportExportTest {

	public static class Row {
		private final String name;
		private final Integer runs;

		public Row(String name, Integer runs) {
			this.name = name;
			this.runs = runs;
		}

		public String getName() {
			return name;
		}

		public Integer getRuns() {
			return runs;
		}
	}

	private static DJReportGenerator generator() {
		// Each header names the property whose getter supplies the column, for example "runs" read
		// through getRuns.
		List<DJHeader> headers = Arrays.asList(new DJHeader("Process", "name", String.class), new DJHeader("Runs", "runs", Integer.class));
		DJReportGenerator generator = new DJReportGenerator(Arrays.asList(new Row("nightly", 12), new Row("dailyReport", 3)), headers);
		generator.setTitle("Executions");
		return generator;
	}

	/**
	 * ISO-8859-1 turns each byte into exactly one char, so a binary prefix can be compared as a
	 * string.
	 */
	private static String start(byte[] bytes, int length) {
		return new String(bytes, 0, length, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void exportsEveryOfferedFormat() throws Exception {
		DJReportGenerator generator = generator();
		// Binary formats are checked by a fixed prefix of their first bytes. Text formats are
		// checked by content they must contain.
		assertEquals("%PDF", start(generator.doExport("pdf"), 4));
		assertEquals("\u00D0\u00CF\u0011\u00E0", start(generator.doExport("xls"), 4));
		assertEquals("PK", start(generator.doExport("odt"), 2));
		assertEquals("{\\rtf", start(generator.doExport("rtf"), 5));
		String csv = new String(generator.doExport("csv"), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("nightly") && csv.contains("12") && csv.contains("dailyReport"));
		assertTrue(new String(generator.doExport("html"), StandardCharsets.UTF_8).contains("<table"));
		assertTrue(new String(generator.doExport("txt"), StandardCharsets.UTF_8).contains("nightly"));
	}

	@Test
	public void responseGetsTheFileAndItsType() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		generator().doExport(response, "pdf");
		assertEquals(DJReportHelper.getContentType("pdf"), response.getContentType());
		// The file is sent inline, named report.pdf after the chosen format.
		assertEquals("inline; filename=report.pdf", response.getHeader("Content-Disposition"));
		// The declared content length matches the number of bytes actually written.
		assertEquals(response.getContentAsByteArray().length, response.getContentLength());
	}
}
