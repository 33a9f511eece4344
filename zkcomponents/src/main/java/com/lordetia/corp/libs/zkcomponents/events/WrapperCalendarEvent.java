/*
 * A calendar entry that keeps a typed object beside its title, content, dates and colors, so the
 * item behind an entry can be recovered from it.
 */
package com.lordetia.corp.libs.zkcomponents.events;

import java.util.Date;

import org.zkoss.calendar.impl.SimpleCalendarEvent;

public class WrapperCalendarEvent<T> extends SimpleCalendarEvent {

	private static final long serialVersionUID = -8297138914718049115L;
	
	private T data;
	
	public WrapperCalendarEvent(T data, String title, String content, Date beginDate, Date endDate) {
		// Without a color argument, a fixed default color string is used for both header and
		// content.
		this(data, title, content, beginDate, endDate, "#3467CE");
	}
	
	public WrapperCalendarEvent(T data, String title, String content, Date beginDate, Date endDate, String htmlColor) {
		// The single color serves as both the header color and the content color.
		this(data, title, content, beginDate, endDate, htmlColor, htmlColor);
	}
	
	public WrapperCalendarEvent(T data, String title, String content, Date beginDate, Date endDate, String headerColor, String contentColor) {
		this.data = data;
		setTitle(title);
		setBeginDate(beginDate);
		setEndDate(endDate);
		setContent(content);
		setHeaderColor(headerColor);
		setContentColor(contentColor);
	}

	public void setData(T data) {
		this.data = data;
	}


	public T getData() {
		return data;
	}

}
