/*
 * Turns each header into a report column on the given builder, in list order. It picks one of
 * three paths by the header's declared class: enums and booleans become computed text columns, and
 * everything else becomes a plain property column.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.custom;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import com.lordetia.corp.libs.zkcomponents.report.domain.DJHeader;

import java.util.List;

public class CustomColumnParser {


	/**
	 * Genera las columnas con los elementos que se mostrAran en el Reporte
	 * 
	 * @param headers
	 * 
	 * @param drb
	 * 
	 * @throws ClassNotFoundException 
	 * @throws ColumnBuilderException 
	 */
	public void parseColumns(List<DJHeader> headers, DynamicReportBuilder drb) throws ColumnBuilderException, ClassNotFoundException {

		for (DJHeader header : headers) {

			AbstractColumn column;

			// Enum and boolean columns read their value through a custom expression, so the field
			// is also registered on the builder to make it present in the fields map the
			// expression receives; these columns take neither the header's width nor its style.
			if (header.getClazzField().isEnum()) {
				column = ColumnBuilder.getNew().setTitle(header.getTitle()).setCustomExpression(getCustomEnumExpresion(header.getField())).build();
				drb.addField(header.getField(), header.getClazzField().getName());

			} else if (Boolean.class.equals(header.getClazzField()) || boolean.class.equals(header.getClazzField())) {
				column = ColumnBuilder.getNew().setTitle(header.getTitle()).setCustomExpression(getCustomBooleanExpresion(header.getField())).build();
				drb.addField(header.getField(), header.getClazzField().getName());

			} else {
				column = ColumnBuilder.getNew().setTitle(header.getTitle()).setColumnProperty(header.getField(), header.getClazzField().getName()).setWidth(header.getWidth()).build();
				// A null style leaves the column with the builder's defaults, for example the
				// detail style set by the styled layout.
				if (header.getStyle() != null) {
					column.setStyle(header.getStyle());
				}
			}

			drb.addColumn(column);
		}
	}

	/**
	 * Genera la expresion custom para usar en las columnas
	 * 
	 * @return CustomExpression
	 */
	public CustomExpression getCustomEnumExpresion(String field) {

		return new DJEnumCustomExpresion(field);
	}

	public CustomExpression getCustomBooleanExpresion(String field) {

		return new DJBooleanCustomExpresion(field);
	}
}
