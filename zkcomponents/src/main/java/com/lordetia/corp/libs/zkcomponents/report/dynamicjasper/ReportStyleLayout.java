/*
 * Builds a styled report. Each call rebuilds the six Style fields, sets them as the default title,
 * subtitle, header and detail styles, shades odd rows and registers the subtitle parent style.
 * More than seven headers switches to the 595 by 842 page with the portrait flag false. Subtitle
 * and format are checked as in the basic layout, and columns are parsed last.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper;

import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DJBuilderException;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.constants.VerticalAlign;

import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;
import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.custom.CustomColumnParser;

import java.awt.Color;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReportStyleLayout implements IReportLayout {

	private boolean isPortrait = false;
	private final int PORTRAIT_PAGE_HEIGHT = 595;
	private final int PORTRAIT_PAGE_WIDTH = 842;
	
	/**
	 * Header count above which the landscape page is set: 8 headers switch it on, while 7 leave
	 * the builder's own page.
	 */
	private final int LIMIT_TO_LANDSCAPE = 7;

	private CustomColumnParser columnParser;

	// Estilos
	private Style headerStyle;
	private Style titleStyle;
	private Style detailStyle;
	private Style oddRowStyle;
	// estilo de subtitulo
	private Style subtitleStyle;
	// estilo padre de subtitulo
	private Style subtitleStyleParent;

	public ReportStyleLayout() {
		
		this.columnParser = new CustomColumnParser();
	}

	@Override
	public DynamicReport buildReportLayout(List<DJHeader> headers, String title, String subtitle, String format) throws ColumnBuilderException, ClassNotFoundException, DJBuilderException {

		DynamicReportBuilder drb = new DynamicReportBuilder();
		// Must run before the builder chain below, since the style fields stay null until this
		// call; it replaces them on every report built with this instance.
		initStyles();

		// Registering subtitleStyleParent with addStyle lets the subtitle style, which was created
		// with that parent's name, find it when the report is built.
		drb
		.setPrintColumnNames(true)
		.setDefaultStyles(titleStyle, subtitleStyle, headerStyle, detailStyle)
		.setUseFullPageWidth(true)
		.setPrintBackgroundOnOddRows(true)
		.setOddRowBackgroundStyle(oddRowStyle)
		.addStyle(subtitleStyleParent)
		;
		
		if (headers.size() > LIMIT_TO_LANDSCAPE) {
			drb.setPageSizeAndOrientation(new Page(PORTRAIT_PAGE_HEIGHT, PORTRAIT_PAGE_WIDTH, isPortrait));
		}

		if (!StringUtils.isEmpty(title)) {
			drb.setReportName(title);
			// Here the title serves as both the report name and the printed title; a null or empty
			// title sets neither.
			drb.setTitle(title);
		}

		if (!StringUtils.isEmpty(subtitle)) {
			drb.setSubtitle(subtitle);
		}

		if ("pdf".equals(format) || "odt".equals(format) || "rtf".equals(format)) {
			// texto automatico de paginacion
			drb.setIgnorePagination(false).addAutoText((byte) 0, (byte) 0, (byte) 2, 100, 40);
		} else {
			drb.setIgnorePagination(true);
		}

		// creacion de columnas
		columnParser.parseColumns(headers, drb);

		// armada del reporte
		return drb.build();
	}

	/**
	 * Fresh Style objects are made for each role; the bold 12-point font built first goes only to
	 * the header, while the title gets its own 18-point bold Verdana.
	 */
	private void initStyles() {

		// TITULO
		Font font = new Font();
		font.setBold(true);
		font.setFontSize(12);

		titleStyle = new Style();
		titleStyle.setFont(new Font(18, "Verdana", true));

		// HEADER
		headerStyle = new Style();
		headerStyle.setFont(font);
		headerStyle.setBackgroundColor(new Color(220, 220, 220));
		headerStyle.setBorderBottom(Border.THIN());
		headerStyle.setBorderTop(Border.THIN());
		headerStyle.setBorderColor(Color.black);
		headerStyle.setHorizontalAlign(HorizontalAlign.LEFT);
		headerStyle.setVerticalAlign(VerticalAlign.MIDDLE);
		headerStyle.setTransparency(Transparency.OPAQUE);
		headerStyle.setPaddingTop(10);

		// SUBTITULO - padre
		subtitleStyleParent = new Style("subtitleParent");
		subtitleStyleParent.setBackgroundColor(new Color(235, 235, 235));
		subtitleStyleParent.setTransparency(Transparency.OPAQUE);
		subtitleStyleParent.setBorderColor(Color.black);
		subtitleStyleParent.setPaddingBottom(3);
		subtitleStyleParent.setBorderTop(Border.THIN());

		// SUBTITULO - hijo
		subtitleStyle = Style.createBlankStyle("subtitleStyle", "subtitleParent");
		subtitleStyle.setFont(Font.GEORGIA_SMALL_BOLD);

		// DATOS FILA IMPAR
		oddRowStyle = new Style();
		oddRowStyle.setBackgroundColor(new Color(245, 245, 245));
		oddRowStyle.setTransparency(Transparency.OPAQUE);

		// DATOS
		detailStyle = new Style("detail");
		detailStyle.setHorizontalAlign(HorizontalAlign.LEFT);
		detailStyle.setBorderLeft(Border.THIN());
		detailStyle.setBorderColor(Color.LIGHT_GRAY);
	}
}
