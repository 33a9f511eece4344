/*
 * Names of custom events shared by these components; because they are plain strings, each must
 * exactly match the name used when a listener is registered.
 */
package com.lordetia.corp.libs.zkcomponents.events;

public class GEvents {

	private GEvents() {
		// prevent instantiation
	}
	
	public static final String ON_SUBMIT = "onSubmit";
	
	public static final String ON_CONFIRM_SELECT = "onConfirmSelect";
	
	public static final String ON_DELETE = "onDelete";
	
	public static final String ON_EDIT = "onEdit";
	
	public static final String ON_INLINE_EDIT = "onInlineEdit";
	
	/**
	 * Windows and binding regions send this event to the validator when ajax validation is on.
	 */
	public static final String ON_LOAD_ON_SAVE = "onLoadOnSave";
	
	public static final String ON_FILTER = "onFilter";
	
	public static final String ON_REMOVE_SELECTION = "onRemoveSelection";
	
	public static final String ON_MESSAGE_ADDED = "onMessageAdded";

}
