/*
 * Column expression that shows an enum field as the message found under the value's toString() as
 * key; for a constant that does not override toString() that key is its name. The result is typed
 * as String, and a null field name yields a null cell.
 */
package com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.custom;

import ar.com.fdvs.dj.domain.CustomExpression;

import com.lordetia.corp.libs.springzk.util.ELUtil;

import java.beans.ConstructorProperties;
import java.util.Map;

public class DJEnumCustomExpresion implements CustomExpression {

	private static final long serialVersionUID = 1511458522915270968L;

	/** nombre del campo */
	private String field;

	@ConstructorProperties("field")
	public DJEnumCustomExpresion(String field) {
		this.field = field;
	}

	private DJEnumCustomExpresion() {
	}

	@Override
	public Object evaluate(Map fields, Map variables, Map parameters) {

		if (field != null) {
			return (ELUtil.getMessage(fields.get(field).toString()));

		} else {
			return null;
		}
	}

	@Override
	public String getClassName() {
		return String.class.getName();
	}

}
