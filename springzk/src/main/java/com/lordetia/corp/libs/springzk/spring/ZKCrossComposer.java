package com.lordetia.corp.libs.springzk.spring;

import org.zkoss.zkplus.databind.DataBinder;

/**
 * A composer that submits, cancels and refreshes components on behalf of
 * another composer.
 */
public interface ZKCrossComposer<T> {
	
	/**
	 * Execute logic to validate and submit
	 * 
	 * @param component
	 */
	public void onSubmit(T component, DataBinder binder);

	/**
	 * Execute logic to cancel
	 * 
	 * @param component
	 */
	public void onCancel(T component);

	/**
	 * Refresh component and not the composer in two differents instances - one
	 * is new and other is an old
	 * 
	 * @param oldComponent
	 * @param newComponent
	 */
	public void refresh(T oldComponent, T newComponent);

}
