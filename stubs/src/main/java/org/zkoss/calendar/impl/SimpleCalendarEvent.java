package org.zkoss.calendar.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for ZK Calendar's SimpleCalendarEvent (the calendar add-on is not served): an entry of
 * a calendar with its title, text, dates and colours, with only the members this code calls.
 */
public class SimpleCalendarEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private Date beginDate;
	private Date endDate;
	private String headerColor;
	private String contentColor;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}
}
