/*
 * Describes one report column: its title, the bean property it reads, the value type, a width and
 * an optional style. DJReportGenerator receives a list of these and passes it to the report
 * layout.
 */
package com.lordetia.corp.libs.zkcomponents.report.domain;

import ar.com.fdvs.dj.domain.Style;

public class DJHeader {

	public DJHeader(String title, String field, Class<?> clazzField) {
		super();
		this.title = title;
		this.field = field;		
	    setClazzField(clazzField);
	}
	/**
	 * Primitive types are replaced by their wrapper classes; non-primitive types are stored as
	 * given.
	 */
	public void setClazzField(Class<?> clazzField) {
		// A null class fails here with NullPointerException. For example, int.class becomes
		// Integer.class. void.class is primitive but matches no branch, so the field keeps its
		// previous value, which is null when called from the constructor.
		if (clazzField.isPrimitive()) {
			if (Boolean.TYPE.equals(clazzField)) {
				this.clazzField = Boolean.class;
			}
			if (Integer.TYPE.equals(clazzField)) {
				this.clazzField = Integer.class;
			}
			if (Float.TYPE.equals(clazzField)) {
				this.clazzField = Float.class;
			}
			if (Long.TYPE.equals(clazzField)) {
				this.clazzField = Long.class;
			}
			if (Double.TYPE.equals(clazzField)) {
				this.clazzField = Double.class;
			}
			if (Short.TYPE.equals(clazzField)) {
				this.clazzField = Short.class;
			}
			if (Byte.TYPE.equals(clazzField)) {
				this.clazzField = Byte.class;
			}
			if (Character.TYPE.equals(clazzField)) {
				this.clazzField = Character.class;
			}
		} else {
			this.clazzField = clazzField;
		}
	}
	private String title;
	private String field;
	private Class<?> clazzField;
	/**
	 * Starts at 50, and no constructor argument sets it.
	 */
	private int width = 50;
	/**
	 * Stays null until setStyle is called.
	 */
	private Style style;
	
	public String getTitle() {
		return title;
	}
	public String getField() {
		return field;
	}
	public Class<?> getClazzField() {
		return clazzField;
	}
	public int getWidth() {
		return width;
	}
	public Style getStyle() {
		return style;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setField(String field) {
		this.field = field;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setStyle(Style style) {
		this.style = style;
	}
	
}
