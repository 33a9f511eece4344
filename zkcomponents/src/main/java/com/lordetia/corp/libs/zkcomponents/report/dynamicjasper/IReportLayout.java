/*
 * Contract for building a DynamicJasper report definition from column headers, a title, a subtitle
 * and an output format name; each implementation chooses its own page setup and styling.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper;

import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DJBuilderException;

import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;

import java.util.List;

public interface IReportLayout {

	public DynamicReport buildReportLayout(List<DJHeader> headers, String title, String subtitle, String format) throws ColumnBuilderException, ClassNotFoundException, DJBuilderException;
	
}
