/*
 * Holds custom event names as string constants; the private constructor stops the class from being
 * instantiated.
 */
package com.lordetia.corp.libs.springzk.events;

public class GEvents {

	public static final String ON_SUBMIT = "onSubmit";
	public static final String ON_CONFIRM_SELECT = "onConfirmSelect";
	public static final String ON_DELETE = "onDelete";
	public static final String ON_EDIT = "onEdit";
	public static final String ON_INLINE_EDIT = "onInlineEdit";
	public static final String ON_LOAD_ON_SAVE = "onLoadOnSave";
	public static final String ON_FILTER = "onFilter";
	
	private GEvents() {}
	
}
