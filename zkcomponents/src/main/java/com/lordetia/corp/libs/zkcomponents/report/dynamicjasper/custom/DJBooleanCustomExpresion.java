/*
 * Column expression that shows a boolean field as the message text for ui.common.yes or
 * ui.common.no, typed as String so the report treats the column as text.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.custom;

import ar.com.fdvs.dj.domain.CustomExpression;

import com.lordetia.corp.libs.springzk.util.ELUtil;

import java.beans.ConstructorProperties;
import java.util.Map;

public class DJBooleanCustomExpresion implements CustomExpression {

	private static final long serialVersionUID = 1511458522915270968L;

	/** nombre del campo */
	private String field;

	@ConstructorProperties("field")
	public DJBooleanCustomExpresion(String field) {
		this.field = field;
	}

	private DJBooleanCustomExpresion() {
	}

	@Override
	public Object evaluate(Map fields, Map variables, Map parameters) {

		// Without a field name, as after the private no-argument constructor, the cell is null.
		if (field != null) {
			if ((Boolean) fields.get(field)) {
				return (ELUtil.getMessage("ui.common.yes"));
			} else {
				return (ELUtil.getMessage("ui.common.no"));
			}
		} else {
			return null;
		}
	}

	@Override
	public String getClassName() {
		return String.class.getName();
	}
}
