package com.lordetia.corp.libs.zkcomponents.report.jasper;

import java.io.ByteArrayOutputStream;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Writes a filled report into a buffer with the exporter of the chosen format.
 */
public class Exporter {

	/**
	 * The deprecated parameter API needs both the print and the stream set before exportReport.
	 * The output is written to the caller's buffer.
	 */
	@SuppressWarnings("deprecation")
	public void export(JasperPrint jasperPrint, ByteArrayOutputStream baos, JRAbstractExporter exporter) throws JRException {
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
		exporter.exportReport();
	}
}
