/*
 * Maps report format names to JasperReports exporter classes and MIME content types through two
 * static tables filled once when the class initializes. Lookups use exact, case-sensitive string
 * keys and return null for unknown formats.
 */
package com.lordetia.corp.libs.zkcomponents.report.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;

public class DJReportHelper {

	private final static Map<String,Class<? extends JRAbstractExporter>> EXPORTER_MAP = new HashMap<String, Class<? extends JRAbstractExporter>>();
	
	private final static Map<String,String> FORMAT_CONTENTYPE_MAP = new HashMap<String, String>();

	static {
		// The maps are declared above this block, so they already exist when it fills them.
		// Placing the block before those declarations would hit null fields.
		buildExporterMap();
		buildFormatMap();
	}

	private static void buildExporterMap() {
		EXPORTER_MAP.put("html", JRHtmlExporter.class);
		EXPORTER_MAP.put("txt", JRTextExporter.class);
		EXPORTER_MAP.put("pdf", JRPdfExporter.class);
		EXPORTER_MAP.put("csv", JRCsvExporter.class);
		EXPORTER_MAP.put("odt", JROdtExporter.class);
		EXPORTER_MAP.put("xls", JRXlsExporter.class);
		EXPORTER_MAP.put("rtf", JRRtfExporter.class);
	}
	
	private static void buildFormatMap() {
		FORMAT_CONTENTYPE_MAP.put("html", "text/html");
		FORMAT_CONTENTYPE_MAP.put("pdf", "application/pdf");
		FORMAT_CONTENTYPE_MAP.put("csv", "text/csv");
		FORMAT_CONTENTYPE_MAP.put("odt",	"application/x-vnd.oasis.opendocument.text");
		FORMAT_CONTENTYPE_MAP.put("xls",	"application/vnd.ms-excel");
		FORMAT_CONTENTYPE_MAP.put("rtf",	"application/rtf");
	}
	
	public static String getContentType(String format) {
		return FORMAT_CONTENTYPE_MAP.get(format);
	}

	@SneakyThrows
	@SuppressWarnings("deprecation")
	public static JRAbstractExporter getExporterByFormat(String format) {
		// Each call builds a new exporter by reflection, so callers never share one, and
		// SneakyThrows rethrows instantiation failures undeclared. For example, xls yields a new
		// JRXlsExporter, and an unknown format yields null.
		Class<?> clazz = EXPORTER_MAP.get(format);
		return clazz != null ? (JRAbstractExporter) clazz.newInstance()
				: null;
	}
}
