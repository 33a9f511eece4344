/*
 * Turns a collection of beans and a list of column headers into an exported report, returned
 * either as a byte array or written to a servlet response. Both export methods share
 * generateReport, which asks the layout for a DynamicReport, compiles it with DynamicJasper, fills
 * it from the beans and runs the exporter for the requested format. Title, subtitle and layout are
 * optional and take effect only if set before exporting.
 */
package com.lordetia.corp.libs.zkcomponents.report.domain;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DJBuilderException;

import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.IReportLayout;
import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.ReportBasicLayout;
import com.lordetia.corp.libs.zkcomponents.report.jasper.Exporter;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class DJReportGenerator {

	private Collection<?> dataSource;
	private List<DJHeader> headers;
	/**
	 * One Exporter is kept per generator and reused by every export.
	 */
	private Exporter exporter = new Exporter();
	private IReportLayout layout = null;
	private String title;
	private String subtitle;

	public DJReportGenerator(Collection<?> dataSource,
			List<DJHeader> headers) {
		this.dataSource = dataSource;
		this.headers = headers;
	}

	public byte[] doExport(String format) throws ColumnBuilderException,
			ClassNotFoundException, JRException, DJBuilderException {

		return generateReport(format, headers, dataSource).toByteArray();
	}

	public void doExport(HttpServletResponse response, String format)
			throws ColumnBuilderException, ClassNotFoundException, JRException,
			DJBuilderException {

		// For format pdf this yields report.pdf with content type application/pdf, while a format
		// missing from the helper's table gives a null content type.
		String fileName = "report." + format;
		ByteArrayOutputStream baos = generateReport(format, headers, dataSource);

		// Headers and length are set before any byte is written, because a response cannot change
		// them once the body starts. The whole report is built in memory first so its size is
		// known.
		response.setHeader("Content-Disposition", "inline; filename="
				+ fileName);
		response.setContentType(DJReportHelper.getContentType(format));
		response.setContentLength(baos.size());
		exportToResponseStream(response, baos);

	}

	private ByteArrayOutputStream generateReport(String format,
			List<DJHeader> headers,
			Collection<?> dataSource) throws ColumnBuilderException,
			ClassNotFoundException, JRException, DJBuilderException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The same empty parameter map is passed to both compilation and filling.
		Map<String, Object> params = new HashMap<String, Object>();
		DynamicReport dynamicReport = getReportLayout().buildReportLayout(headers, title, subtitle, format);

		JasperReport jasperReport = DynamicJasperHelper.generateJasperReport(
				dynamicReport, new ClassicLayoutManager(), params);
		// Each element of dataSource is read as a bean whose properties match the header field
		// names.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
				params, new JRBeanCollectionDataSource(dataSource));

		exporter.export(jasperPrint, baos,
				DJReportHelper.getExporterByFormat(format));
		return baos;
	}

	private void exportToResponseStream(HttpServletResponse response,
			ByteArrayOutputStream baos) {

		try {
			ServletOutputStream outputStream = response.getOutputStream();
			baos.writeTo(outputStream);
			outputStream.flush();
		} catch (Exception e) {
		}
	}

	private IReportLayout getReportLayout() {
		IReportLayout result;
		// Without a configured layout, a new ReportBasicLayout is created on each call.
		if (layout == null) {
			result = new ReportBasicLayout();
		} else {
			result = layout;
		}
		return result;
	}

	@SuppressWarnings("unused")
	private DJReportGenerator() {
		// Para evitar el uso del constructor por defecto desde afuera
	}

	public void setLayout(IReportLayout layout) {
		this.layout = layout;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
