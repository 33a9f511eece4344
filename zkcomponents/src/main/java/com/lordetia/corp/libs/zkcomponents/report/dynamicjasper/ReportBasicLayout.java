/*
 * Builds an unstyled report. Headers become columns through the column parser. The page then gets
 * zero margins, a fixed 595 by 842 size with the portrait flag true, and full page width. Title
 * and subtitle are set only when they are not empty, and the format name decides whether
 * pagination is kept.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper;

import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.FastReportBuilder;
import ar.com.fdvs.dj.domain.constants.Page;

import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;
import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.custom.CustomColumnParser;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReportBasicLayout implements IReportLayout {

	private boolean isPortrait = true;
	private final int PORTRAIT_PAGE_HEIGHT = 595;
	private final int PORTRAIT_PAGE_WIDTH = 842;

	private CustomColumnParser columnParser;

	public ReportBasicLayout() {
		this.columnParser = new CustomColumnParser();
	}

	@Override
	public DynamicReport buildReportLayout(List<DJHeader> headers, String title, String subtitle, String format) throws ColumnBuilderException, ClassNotFoundException {

		FastReportBuilder drb = new FastReportBuilder();
		// Columns are added first, in header order, before any page setup on the same builder.
		columnParser.parseColumns(headers, drb);

		drb.setPrintColumnNames(true).setMargins(0, 0, 0, 0).setPageSizeAndOrientation(new Page(PORTRAIT_PAGE_HEIGHT, PORTRAIT_PAGE_WIDTH, isPortrait)).setUseFullPageWidth(true);

		if (!StringUtils.isEmpty(title)) {
			drb.setReportName(title);
		}

		if (!StringUtils.isEmpty(subtitle)) {
			drb.setSubtitle(subtitle);
		}

		// Only the exact lower-case names pdf, odt and rtf keep pagination; "xls", "PDF" or a null
		// format all set the builder to ignore it.
		if ("pdf".equals(format) || "odt".equals(format) || "rtf".equals(format)) {
			drb.setIgnorePagination(false);
		} else {
			drb.setIgnorePagination(true);
		}

		// armada del reporte
		return drb.build();
	}
}
